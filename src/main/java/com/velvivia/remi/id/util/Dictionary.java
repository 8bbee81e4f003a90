/*
 * Builds a string-to-string table from the text asset "data/i8ln/<code>.dat", one key=value pair
 * per line. A null or empty code leaves the table empty. If reading throws ReportException, a
 * message is printed and the table stays empty.
 */
package com.velvivia.remi.id.util;

import com.velvivia.remi.id.crash.ReportException;
import com.velvivia.remi.id.storage.AssetReader;

import java.util.HashMap;
import java.util.Map;

public class Dictionary {

    private final Map<String, String> entries;

    public Dictionary(String code, AssetReader io) {
        entries = new HashMap<String, String>();
        if (code != null) {
            try {
                if (code.length() == 0) {
                    return;
                }
                String[] lines = io.readText("data/i8ln/" + code + ".dat").split("\n");
                for (String l : lines) {
                    // split on '=' unless it is escaped with a backslash
                    String[] kv = l.split("(?<!\\\\)=");
                    // Lines that do not split into exactly two parts are dropped: "a=b=c" yields
                    // three parts, and "key=" yields one because split discards trailing empty
                    // strings. An escaped "a\=b=c" keeps the backslash in the key "a\=b". A later
                    // duplicate key overwrites the earlier one.
                    if (kv.length == 2)
                        entries.put(kv[0], kv[1]);
                }
            } catch (ReportException err) {
                System.out.println("No dictionary for " + code);
            }
        }

    }

}
