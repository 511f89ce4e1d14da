/*
 * Koin factory constructing IqrfDatabase from the Application resolved from the container.
 */
package org.jaltetor.demo

import android.app.Application
import org.jaltetor.demo.data.IqrfDatabase
import org.koin.core.definition.Definition

val DatabaseDefinition: Definition<IqrfDatabase> = { IqrfDatabase(get<Application>()) }
