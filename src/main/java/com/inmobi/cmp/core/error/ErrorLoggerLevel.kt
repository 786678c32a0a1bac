/*
 * Chooses whether ErrorLogger only logs an error or also calls the host's callback.
 */
package com.inmobi.cmp.core.error

enum class ErrorLoggerLevel {
    CONSOLE,
    CONSOLE_AND_CALLBACK,
}
