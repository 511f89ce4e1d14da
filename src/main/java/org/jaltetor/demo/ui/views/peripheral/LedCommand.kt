/*
 * The three actions an LED button press can send.
 */
package org.jaltetor.demo.ui.views.peripheral

enum class LedCommand {
    ON,
    OFF,
    PULSE,
}
