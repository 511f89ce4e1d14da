package org.jaltetor.demo

import android.app.Application
import com.google.gson.r
import org.jaltetor.demo.data.AppPreferences
import org.koin.core.definition.Definition

/**
 * Needs Application and r; both resolve lazily when first requested.
 */
val RepositoryImplDefinition: Definition<AppPreferences> = { AppPreferences(get<Application>(), get<r>()) }
