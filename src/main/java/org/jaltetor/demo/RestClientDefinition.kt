/*
 * Koin factory constructing RestClient with no dependencies from the container.
 */
package org.jaltetor.demo

import org.jaltetor.demo.network.RestClient
import org.koin.core.definition.Definition

val RestClientDefinition: Definition<RestClient> = { RestClient() }
