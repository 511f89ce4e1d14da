package org.jaltetor.demo

import android.app.Application
import com.google.gson.Gson
import org.jaltetor.demo.data.AppPreferences
import org.koin.core.definition.Definition

/**
 * Needs Application and Gson; both resolve lazily when first requested.
 */
val RepositoryImplDefinition: Definition<AppPreferences> = { AppPreferences(get<Application>(), get<Gson>()) }
