/*
 * Koin factory returning a LayoutInflater for the Context registered by androidContext.
 */
package org.jaltetor.demo

import android.content.Context
import android.view.LayoutInflater
import org.koin.core.definition.Definition

val InflaterDefinition: Definition<LayoutInflater> = { LayoutInflater.from(get<Context>()) }
