/*
 * Returns an EditText's current content as a String.
 */
package org.jaltetor.demo.ext

import android.widget.EditText

fun EditText.toText() = text.toString()
