/*
 * Pairs each node status with the drawable and string resources used to show it.
 */
package org.jaltetor.demo.data.models

import org.jaltetor.demo.R

enum class NodeStatus(val drawableRes: Int, val textRes: Int) {
    /**
     * Default status a Node gets when none is passed.
     */
    UNKNOWN(R.drawable.status_unknown, R.string.status_unknown),
    OFFLINE(R.drawable.status_offline, R.string.status_offline),
    ONLINE(R.drawable.status_online, R.string.status_online)
}
