/*
 * Koin factory constructing SmartCodeDecoder without resolving anything from the container.
 */
package org.jaltetor.demo

import org.jaltetor.demo.nfc.SmartCodeDecoder
import org.koin.core.definition.Definition

val SmartCodeDecoderDefinition: Definition<SmartCodeDecoder> = { SmartCodeDecoder() }
