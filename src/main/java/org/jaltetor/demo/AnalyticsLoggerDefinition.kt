/*
 * Koin factory building AnalyticsLogger from the Application and AppPreferences resolved from the
 * same container.
 */
package org.jaltetor.demo

import android.app.Application
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.support.AnalyticsLogger
import org.koin.core.definition.Definition

val AnalyticsLoggerDefinition: Definition<AnalyticsLogger> =
    { AnalyticsLogger(get<Application>(), get<AppPreferences>()) }
