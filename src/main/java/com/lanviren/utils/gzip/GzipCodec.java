/*
 * Turns the Base64 text into bytes, then inflates those bytes as gzip into memory.
 */
package com.lanviren.utils.gzip;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;

public class GzipCodec {

    /** Inflates gzip data that arrives as Base64 text. */
    public static byte[] decompress(byte[] base64Text) {
        // Base64.DEFAULT accepts line breaks in the text; the whole output is held in memory, read
        // 4096 bytes at a time.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(base64Text, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
