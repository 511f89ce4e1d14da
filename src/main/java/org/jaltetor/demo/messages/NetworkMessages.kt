/*
 * Builds iqmesh network requests for local bonding, smart connect and bond removal, and parses
 * their responses into an IqrfNode or a node count. These requests carry a repeat count inside
 * data and address the target by deviceAddr in req rather than by nAdr. The parsers read keys from
 * the passed object itself and return null on failure.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.jaltetor.demo.data.models.IqrfNode
import org.json.JSONObject

class NetworkMessages {
    fun createBondNodeLocalRequest(deviceAddr: Int, msgId: String, repeat: Int, returnVerbose: Boolean) =
        """
            {
              "mType": "iqmeshNetwork_BondNodeLocal",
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
     * smartConnectCode is placed between quotes as given. It follows deviceAddr in the format
     * arguments to match the template order.
     */
    fun createSmartConnectRequest(smartConnectCode: String, deviceAddr: Int, msgId: String, repeat: Int, returnVerbose: Boolean) =
        """
            {
              "mType": "iqmeshNetwork_SmartConnect",
              "data": {
                "msgId": "%s",
                "repeat": %d,
                "req": {
                  "deviceAddr": %d,
                  "smartConnectCode": "%s"
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, repeat, deviceAddr, smartConnectCode, returnVerbose)

    /**
     * Uses assignedAddr as the node address, together with the top-level hwpId and standards. The
     * current time is passed as the third IqrfNode argument.
     */
    fun parseNode(rsp: JSONObject) =
        try {
            val standards = mutableListOf<String>()
            val jStandards = rsp.getJSONArray("standards")
            for (i in 0 until jStandards.length()) {
                standards.add(jStandards.get(i) as String)
            }
            IqrfNode(rsp.getInt("assignedAddr"), rsp.getInt("hwpId"), System.currentTimeMillis(), standards)
        } catch (e: Exception) {
            Logger.error(e)
            null
        }

    fun createRemoveNodeBondRequest(deviceAddr: Int, msgId: String, repeat: Int, returnVerbose: Boolean) =
        """
            {
              "mType": "iqmeshNetwork_RemoveBond",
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
     * Reads nodesNr at the top level, not under result, and returns null when it is absent.
     */
    fun parseNodesNr(rsp: JSONObject) =
        try {
            rsp.getInt("nodesNr")
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
}
