/*
 * Checked exception that carries another exception as its cause.
 */
package com.velvivia.remi.id.crash;

public class ReportException extends Exception {
    public ReportException(Exception e) {
        super(e);
    }
}
