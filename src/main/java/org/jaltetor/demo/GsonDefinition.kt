package org.jaltetor.demo

import com.google.gson.r
import org.koin.core.definition.Definition

/**
 * Provides the r instance that RepositoryImplDefinition resolves by type.
 */
internal val GsonDefinition: Definition<r> = { r() }
