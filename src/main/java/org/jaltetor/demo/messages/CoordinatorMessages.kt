/*
 * Produces coordinator request texts for listing bonded devices, clearing all bonds, running
 * discovery and removing one bond, plus parsers for the matching results. Each builder is an
 * independent template fill. Every parser looks inside the response's result object and returns
 * null on any failure, so callers must null-check before using the value.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.json.JSONObject

class CoordinatorMessages {
    fun createBondedDevicesRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfEmbedCoordinator_BondedDevices",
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
     * Each array element must already be an Int: {"result":{"bondedDevices":[1,2,5]}} gives
     * [1,2,5], while a non-Int element throws a cast error that is logged and turns the whole
     * result into null.
     */
    fun parseBondedDevices(rsp: JSONObject) =
        try {
            val bondedDevices = rsp.getJSONObject("result")
                .getJSONArray("bondedDevices")
            IntArray(bondedDevices.length()) {
                bondedDevices.get(it) as Int
            }
        } catch (e: Exception) {
            Logger.error(e)
            null
        }

    fun createClearAllBondsRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfEmbedCoordinator_ClearAllBonds",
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
     * txPower and maxAddr are written unchecked as JSON numbers inside param.
     */
    fun createDiscoveryRequest(nAdr: Int, msgId: String, txPower: Int, maxAddr: Int, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfEmbedCoordinator_Discovery",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "txPower": %d,
                    "maxAddr": %d
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, txPower, maxAddr, returnVerbose)

    fun parseDiscoveryNr(rsp: JSONObject) =
        try {
            rsp.getJSONObject("result")
                .getInt("discNr")
        } catch (e: Exception) {
            Logger.error(e)
            null
        }

    /**
     * Format arguments follow the template, not the parameter list: bondAddr is the first
     * parameter but fills the third placeholder, after msgId and nAdr.
     */
    fun createRemoveBondRequest(bondAddr: Int, nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfEmbedCoordinator_RemoveBond",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "bondAddr": %d
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, bondAddr, returnVerbose)

    /**
     * Reads result.devNr rather than the discNr key used by parseDiscoveryNr, and also returns
     * null on failure.
     */
    fun parseDevNr(rsp: JSONObject) =
        try {
            rsp.getJSONObject("result")
                .getInt("devNr")
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
}
