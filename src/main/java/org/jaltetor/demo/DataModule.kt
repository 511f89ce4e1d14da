/*
 * Registers the Gson, RestClient, database and AppPreferences definitions, each as a single shared
 * instance.
 */
package org.jaltetor.demo

import org.koin.dsl.module

object DataModule {
    val definitions = module {
        single(definition = GsonDefinition)
        single(definition = RestClientDefinition)
        single(definition = DatabaseDefinition)
        single(definition = RepositoryImplDefinition)
    }
}
