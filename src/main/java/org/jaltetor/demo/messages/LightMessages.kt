/*
 * Builds enumerate and set-power request texts for a node's lights and reads the light count from
 * an enumerate response, in the same shape as the binary-output messages.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.json.JSONObject

class LightMessages {
    fun createEnumerateRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfLight_Enumerate",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {}
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, returnVerbose)

    /**
     * Reads result.lights. On any failure the error is logged and 0 is returned, the same as a
     * node reporting no lights.
     */
    fun parseLightsCount(rsp: JSONObject) =
        try {
            rsp.getJSONObject("result")
                .getInt("lights")
        } catch (e: Exception) {
            Logger.error(e)
            0
        }

    /**
     * Sends a single entry in the lights array, so setting several lights takes one request each.
     * Power is written as given, without range checks.
     */
    fun createSetPowerRequest(nAdr: Int, index: Int, power: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfLight_SetPower",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "lights": [
                      {
                        "index": %d,
                        "power": %d
                      }
                    ]
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, index, power,returnVerbose)
}
