/*
 * fromValue indexes by ordinal, so the order of the constants is the mapping; other values throw
 * ArrayIndexOutOfBoundsException.
 */
package com.lanviren.utils.net;

/** The body's format, in the game's values 0 to 3. */
public enum RequestFormat {
    EXT_HTTP_UNKNOWN,
    EXT_HTTP_TEXT,
    EXT_HTTP_JSON,
    EXT_HTTP_BINARY;

    public static RequestFormat fromValue(int value) {
        return values()[value];
    }
}
