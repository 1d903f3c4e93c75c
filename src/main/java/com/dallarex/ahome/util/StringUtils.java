package com.dallarex.ahome.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class StringUtils {
    /**
     * Keeps only characters that com.a.a.a.a.b accepts, each written as "@" then
     * com.a.a.a.a.a(value). Empty or null input gives a single space.
     */
    public static String encodeSpecialChars(String name) {
        if (!TextUtils.isEmpty(name)) {
            String newName = "";
            for (char value : name.toCharArray()) {
                if (com.a.a.a.a.b(value)) {
                    newName = newName + "@" + com.a.a.a.a.a(value);
                }
            }
            return newName;
        }
        return " ";
    }

    /**
     * Strips spaces and lowercases in the default locale. Empty or null input gives a single
     * space.
     */
    @SuppressLint("DefaultLocale")
    public static String normalizeKey(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) return " ";
        return deviceName.replace(" ", "").toLowerCase();
    }

    public static boolean isAllValidChars(String sceneName) {
        // Empty or null counts as valid.
        if (TextUtils.isEmpty(sceneName)) return true;
        boolean stringValidate = true;
        for (char value : sceneName.toCharArray()) {
            if (!com.a.a.a.a.b(value)) {
                stringValidate = false;
                break;
            }
        }
        return stringValidate;
    }
}
