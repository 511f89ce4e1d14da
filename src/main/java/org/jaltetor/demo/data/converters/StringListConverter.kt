/*
 * Turns string lists into comma-separated text and back. Splitting trims the space that joining
 * adds.
 */
package org.jaltetor.demo.data.converters

import android.text.TextUtils

class StringListConverter {

	fun splitToList(string: String): List<String> = string.split(",").map { it.trim() }

	fun joinStrings(list: List<String>): String = TextUtils.join(", ", list)

}
