/*
 * Builds request texts that pulse or switch a node's green and red LEDs. All four builders share
 * one template shape and differ only in the message type string and, for the set variants, an
 * onOff flag in param. Nothing is parsed here.
 */
package org.jaltetor.demo.messages

class LedMessages {
    /**
     * The message type is supplied as the first format argument, so its string literal must stay
     * ahead of msgId, nAdr and returnVerbose in the argument list.
     */
    fun createPulseGreenRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "%s",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {}
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format("iqrfEmbedLedg_Pulse", msgId, nAdr, returnVerbose)

    fun createPulseRedRequest(nAdr: Int, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "%s",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {}
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format("iqrfEmbedLedr_Pulse", msgId, nAdr, returnVerbose)

    /**
     * onOff fills the placeholder between nAdr and returnVerbose. Swapping these two Boolean
     * arguments would still format without error but would send the wrong values.
     */
    fun createSetGreenRequest(nAdr: Int, onOff: Boolean, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "%s",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "onOff": %b
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format("iqrfEmbedLedg_Set", msgId, nAdr, onOff, returnVerbose)

    fun createSetRedRequest(nAdr: Int, onOff: Boolean, msgId: String, returnVerbose: Boolean) =
        """
            {
              "mType": "%s",
              "data": {
                "msgId": "%s",
                "req": {
                  "nAdr": %d,
                  "param": {
                    "onOff": %b
                  }
                },
                "returnVerbose": %b
              }
            }
        """.trimIndent().format("iqrfEmbedLedr_Set", msgId, nAdr, onOff, returnVerbose)
}
