/*
 * Returns a text asset's contents, or throws ReportException on failure.
 */
package com.velvivia.remi.id.storage;

import com.velvivia.remi.id.crash.ReportException;

public interface AssetReader {
    String readText(String path) throws ReportException;
}
