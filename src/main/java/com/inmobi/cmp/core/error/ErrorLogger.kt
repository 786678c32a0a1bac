package com.inmobi.cmp.core.error

import android.util.Log
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError

/**
 * Writes library errors to the console and, for CONSOLE_AND_CALLBACK, hands them to the host's
 * callback.
 */
internal object ErrorLogger {
    private const val TAG = "ChoiceCmp"

    fun log(
        error: ChoiceError,
        tag: String = TAG,
        message: String = error.message,
        level: ErrorLoggerLevel = ErrorLoggerLevel.CONSOLE_AND_CALLBACK,
        throwable: Throwable? = null,
    ) {
        // The console always gets the error, whatever the level.
        Log.e(tag, message, throwable)
        if (level == ErrorLoggerLevel.CONSOLE_AND_CALLBACK) {
            // With no callback registered, errors at this level go to the console only.
            ServiceLocator.callback?.onCmpError(error)
        }
    }
}
