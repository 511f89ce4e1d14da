/*
 * Registers four core definitions as singletons, so each type is built once, on first request.
 */
package org.jaltetor.demo

import org.koin.dsl.module

object CoreModule {
    val definitions = module {
        single(definition = SmartCodeDecoderDefinition)
        single(definition = EnumeratorDefinition)
        single(definition = InflaterDefinition)
        single(definition = AnalyticsLoggerDefinition)
    }
}
