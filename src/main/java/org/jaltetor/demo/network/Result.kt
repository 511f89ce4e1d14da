package org.jaltetor.demo.network

// Holds either a value or the error that prevented getting it
class Result<T> private constructor() {

    /**
     * Each constructor sets only its own field; the other stays null.
     */
    var value: T? = null
        private set

    var error: Throwable? = null
        private set

    constructor(value: T) : this() {
        this.value = value
    }

    constructor(throwable: Throwable) : this() {
        this.error = throwable
    }
}
