/*
 * Builds an enumerate-device request for one address and turns its response into an IqrfNode.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.jaltetor.demo.data.models.IqrfNode
import org.json.JSONObject

class DeviceEnumerationMessages {
    fun createEnumerateDeviceRequest(deviceAddr: Int, msgId: String, repeat: Int, returnVerbose: Boolean) =
        """
            {
              "mType": "iqmeshNetwork_EnumerateDevice",
              "data": {
                "msgId": "%s",
                "repeat": %d,
                "req": {
                  "deviceAddr": %d
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, repeat, deviceAddr, returnVerbose)

    /**
     * Keys are read from the given object directly rather than from a result wrapper: standards
     * and deviceAddr come from the top level and hwpId from peripheralEnumeration. The current
     * time in milliseconds is passed as the third IqrfNode argument. Any missing key or non-string
     * standard yields null.
     */
    fun parseDeviceNode(rsp: JSONObject) =
        try {
            val standards = mutableListOf<String>()
            val jStandards = rsp.getJSONArray("standards")
            val jPeripherals = rsp.getJSONObject("peripheralEnumeration")
            for (i in 0 until jStandards.length()) {
                standards.add(jStandards.get(i) as String)
            }
            IqrfNode(rsp.getInt("deviceAddr"), jPeripherals.getInt("hwpId"), System.currentTimeMillis(), standards)
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
}
