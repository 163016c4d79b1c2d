/*
 * Splits on '-' or '_' and lets Locale fix the case, so "en-us" gives "en_US"; anything after a
 * second separator is dropped.
 */
package com.lanviren.utils.commonTools;

import java.util.Locale;

public class LanguageHelper {

    /** The game's tag ("zh-CN", "zh_TW", "EN") in java.util.Locale's form ("zh_CN", "zh_TW", "en"). */
    public static String convert(String code) {
        String[] parts = code.split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        return locale.toString();
    }
}
