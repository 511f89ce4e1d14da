/*
 * Serializable network settings. The no-argument constructor sets a 180000 ms (three-minute)
 * refresh rate with automatic refresh off.
 */
package org.jaltetor.demo.data.models

import java.io.Serializable
import java.util.concurrent.TimeUnit

data class Configuration(
		var name: String,
		var refreshRate: Long,
		var automatedRefresh: Boolean
) : Serializable {
	constructor() : this("IQRF Network", TimeUnit.MINUTES.toMillis(3), false)
}
