/*
 * fromValue indexes by ordinal, so the order of the constants is the mapping; other values throw
 * ArrayIndexOutOfBoundsException.
 */
package com.lanviren.utils.net;

/** How the game wants a response: 0 read in memory, 1 written to a file. */
public enum RequestMode {
    EXT_HTTP_MODE_NORMAL,
    EXT_HTTP_MODE_DOWNLOAD;

    public static RequestMode fromValue(int value) {
        return values()[value];
    }
}
