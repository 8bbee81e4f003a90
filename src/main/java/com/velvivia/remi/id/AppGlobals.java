package com.velvivia.remi.id;

import android.os.Handler;

/**
 * Values shared by the whole app. The activity sets mainHandler; the screens post their requests
 * to it.
 */
public class AppGlobals {
    /**
     * Null until MainActivity.onCreate assigns it; each new activity replaces it.
     */
    public static Handler mainHandler;
}
