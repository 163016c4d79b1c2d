/*
 * Encryption gives Base64, which aesEncrypt URL-encodes again. Decryption takes Base64 bytes and,
 * on any failure, logs the error and returns empty rather than throwing.
 */
package com.lanviren.utils.net;

import android.util.Base64;

import com.lanviren.utils.system.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's codecs: URL encoding and MD5 in UTF-8, and AES/ECB/PKCS5Padding carried as Base64
 * text. Decryption uses the key the game holds, NetUtils.tempKey().
 */
public class CryptoUtils {

    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x formats a negative byte as its unsigned value, so each byte gives exactly two
            // digits and the digest gives 32 characters.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String aesEncrypt(String data, String key) {
        // Base64 can contain '+', '/' and '=', which would change meaning in a URL, hence the
        // second encoding.
        return urlEncode(aesEncryptNoUrl(data, key));
    }

    public static String aesEncryptNoUrl(String data, String key) {
        try {
            // PKCS5 padding always adds 1 to 16 bytes: 5 bytes of text seal to 16, which is 24
            // Base64 characters. NO_WRAP keeps the result on one line.
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The text of aesDecryptBytes, or "" when it fails. */
    public static String aesDecrypt(byte[] bytes) {
        return new String(aesDecryptBytes(bytes), StandardCharsets.UTF_8);
    }

    /** Decrypts Base64 text with the game's key; an empty array when that fails. */
    public static byte[] aesDecryptBytes(byte[] bytes) {
        try {
            return cipher(Cipher.DECRYPT_MODE, NetUtils.tempKey()).doFinal(Base64.decode(bytes, Base64.DEFAULT));
        } catch (GeneralSecurityException | RuntimeException e) {
            Logger.error("CryptoUtils", e);
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are the AES key, so it must be 16, 24 or 32 bytes long or init
        // throws InvalidKeyException. A new Cipher on each call keeps callers on different threads
        // from sharing one.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
