package org.jaltetor.demo.ext

/**
 * Uses the runtime class, so subclasses get their own tag.
 */
fun Any.classTag() = "---> ${javaClass.simpleName}"

val Any.classTag: String get() = classTag()
