/*
 * Text helpers for names: a pinyin key made from the Chinese characters, a lookup key without
 * spaces or capitals, and a check that a name is all Chinese.
 */
package com.dallarex.ahome.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

public class StringUtils {
    /**
     * Keeps only characters that Pinyin.isChinese accepts, each written as "@" then
     * Pinyin.toPinyin(value). Empty or null input gives a single space.
     */
    public static String encodePinyin(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Non-empty input without Chinese characters returns "", not the single space used for
            // empty input.
            String newName = "";
            for (char value : name.toCharArray()) {
                if (Pinyin.isChinese(value)) {
                    // A name with two Chinese characters and some Latin letters gives "@" + pinyin
                    // + "@" + pinyin; the letters are dropped.
                    newName = newName + "@" + Pinyin.toPinyin(value);
                }
            }
            return newName;
        }
        return " ";
    }

    @SuppressLint("DefaultLocale")
    public static String normalizeKey(String deviceName) {
        // Only ASCII spaces are removed, and lowercasing uses the default locale: "Living Room"
        // becomes "livingroom".
        if (TextUtils.isEmpty(deviceName)) return " ";
        return deviceName.replace(" ", "").toLowerCase();
    }

    public static boolean isAllChinese(String sceneName) {
        // A null or empty name counts as all Chinese.
        if (TextUtils.isEmpty(sceneName)) return true;
        boolean stringValidate = true;
        for (char value : sceneName.toCharArray()) {
            if (!Pinyin.isChinese(value)) {
                stringValidate = false;
                break;
            }
        }
        return stringValidate;
    }
}
