package org.jaltetor.demo

import com.google.gson.Gson
import org.koin.core.definition.Definition

/**
 * Provides the Gson instance that RepositoryImplDefinition resolves by type.
 */
internal val GsonDefinition: Definition<Gson> = { Gson() }
