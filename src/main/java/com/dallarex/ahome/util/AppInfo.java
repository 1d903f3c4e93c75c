/*
 * Provides a device id that stays the same across app starts. getPhoneId reads the id from
 * preferences, or creates and stores it. It also caches the id in a static field, which
 * getMacAddress formats with colons.
 */
package com.dallarex.ahome.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * This phone's id. Android 6 and later hide the real MAC address, so the id is 6 random bytes,
 * generated on the first call and kept in the "Configure" preferences from then on.
 */
public class AppInfo {

    /**
     * Set by getPhoneId, which MyApplication.onCreate calls before anything else runs.
     */
    private static String phoneId;
    /**
     * The application context, so the instance never holds on to an Activity.
     */
    private Context context;

    public AppInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The id as 12 upper-case hex digits, e.g. "A1B2C3D4E5F6". It stays the same across starts.
     */
    public String getPhoneId() {
        // The empty default marks an id that has not been made yet.
        String id = (String) PrefsUtils.getValue(context, "phone_id", "");
        if (TextUtils.isEmpty(id)) {
            byte[] bytes = new byte[6];
            new SecureRandom().nextBytes(bytes);
            id = ClickUtils.bytesToHex(bytes).toUpperCase();
            PrefsUtils.putValue(context, "phone_id", id);
        }
        // Stored for getMacAddress, which reads only this static field.
        phoneId = id;
        return id;
    }

    /**
     * The same id in MAC form, e.g. "A1:B2:C3:D4:E5:F6".
     */
    public static String getMacAddress() {
        StringBuilder mac = new StringBuilder();
        // Takes two hex digits per step: i = 0, 2, ..., 10 copies six pairs, with a colon before
        // every pair except the first.
        for (int i = 0; i < phoneId.length(); i += 2) {
            if (i > 0) {
                mac.append(':');
            }
            mac.append(phoneId, i, i + 2);
        }
        return mac.toString();
    }
}
