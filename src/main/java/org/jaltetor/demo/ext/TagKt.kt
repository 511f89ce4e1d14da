/*
 * Log tag for any object: its simple class name after an arrow.
 */
package org.jaltetor.demo.ext

val Any.classTag: String get() = "---> ${javaClass.simpleName}"
