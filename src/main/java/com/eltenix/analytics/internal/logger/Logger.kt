/*
 * Prints the message and the throwable's toString to standard error.
 */
package com.eltenix.analytics.internal.logger

object Logger {
    fun error(message: String, e: Throwable) {
        System.err.println("$message $e")
    }
}
