/*
 * Keeps an in-memory text log and mirrors each entry to the Android debug log under a fixed tag.
 */
package com.velvivia.remi.id.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class TraceLog {

    private StringBuffer log;

    public TraceLog() {
        log = new StringBuffer();
    }

    public String getLog() {
        return log.toString();
    }

    public void logException(Exception ex) {
        Log.d("UltraRummy", ex.getMessage(), ex);
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        // Stack traces are appended without a timestamp, unlike messages.
        log.append(errors.toString());
    }

    public void logMessage(String msg) {
        Log.d("UltraRummy", msg);
        // Each message gets the current Date's toString, a colon and a trailing newline.
        log.append(new Date() + ": " + msg + "\n");
    }

    public void clear() {
        // Replaces the buffer, so strings already returned by getLog are unaffected.
        log = new StringBuffer();
    }
}
