/*
 * Sends an exception and its stack trace to logcat at error level under the tag "ErrorLogger".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {

    public static void log(Exception ex) {
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
