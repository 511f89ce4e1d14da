/*
 * Exposes a constant debug flag, set to false, through isDebug.
 */
package org.jaltetor.demo.ext

private val DEBUG = false

fun isDebug() = DEBUG
