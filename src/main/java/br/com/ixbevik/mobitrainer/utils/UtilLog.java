/*
 * Static wrappers around android.util.Log with one tag per call. Only errors pass regardless of
 * Config.DEBUG.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.util.Log;

import br.com.ixbevik.mobitrainer.Config;

/**
 * Log helpers: debug, info and warning lines only when Config.DEBUG is on; errors always.
 */
public final class UtilLog {

    /**
     * No instances. Only the static methods are meant to be used.
     */
    private UtilLog() {
    }

    public static void LOGD(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        if (Config.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void LOGI(String tag, String msg) {
        if (Config.DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void LOGW(String tag, String msg) {
        if (Config.DEBUG) Log.w(tag, String.valueOf(msg));
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LOGE(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
