/*
 * Builds the JSON request texts for enumerating a node's binary outputs and for switching one
 * output, and reads the output count from an enumerate response. Each builder fills a fixed
 * template with String.format, so the arguments must follow the placeholder order in the template.
 * The parser expects the count under result.binOuts.
 */
package org.jaltetor.demo.messages

import logging.core.Logger
import org.json.JSONObject

class BinaryOutputMessages {
    fun createEnumerateRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfBinaryoutput_Enumerate",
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
     * A missing key or wrong type is logged and yields 0, so a failed parse looks the same as a
     * node with no outputs.
     */
    fun parseBinOuts(rsp: JSONObject) =
        try {
            rsp.getJSONObject("result")
                .getInt("binOuts")
        } catch (e: Exception) {
            Logger.error(e)
            0
        }

    fun createSetOutputRequest(nAdr: Int, index: Int, state: Boolean, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "iqrfBinaryoutput_SetOutput",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "binOuts": [
                      {
                        "index": %d,
                        "state": %b
                      }
                    ]
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format(msgId, nAdr, index, state,returnVerbose)
}
