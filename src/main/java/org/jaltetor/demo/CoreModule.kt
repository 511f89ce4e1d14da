package org.jaltetor.demo

import org.koin.dsl.module

object CoreModule {
    /**
     * single: each instance is built on first request, then reused.
     */
    val definitions = module {
        single(definition = RepositoryDefinition)
        single(definition = ServiceDefinition)
        single(definition = InflaterDefinition)
        single(definition = ApplicationServiceDefinition)
    }
}
