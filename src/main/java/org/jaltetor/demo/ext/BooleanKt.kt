/*
 * Maps a Boolean to a Long: true gives 1, false gives 0.
 */
package org.jaltetor.demo.ext

fun Boolean.toLong() = if (this) 1L else 0L
