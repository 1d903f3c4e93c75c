/*
 * Stores and reads single typed settings in the private "Configure" SharedPreferences file. The
 * runtime type of the value on write, or of the default on read, chooses the typed accessor.
 * getServerHost is one such read with a fixed default. EditorApplier finds Editor.apply once by
 * reflection and falls back to commit when it is absent or fails.
 */
package com.dallarex.ahome.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {

    /**
     * A null value reaches the last branch and throws NullPointerException from toString().
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("Configure", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double, are saved as text, so they can only be read back with a
            // String default.
            editor.putString(key, value.toString());
        }
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * The default must have the same type as the stored value, because SharedPreferences throws
     * ClassCastException on a type mismatch. A null default, or a default of another type, returns
     * null without reading.
     */
    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("Configure", Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * The host of the app's server (HTTP API, cloud TCP link, firmware files), setting "server_host".
     * Every place that builds one of those addresses reads it here; the ports stay as written there.
     */
    public static String getServerHost(Context context) {
        return (String) getValue(context, "server_host", "203.0.113.10");
    }

    // Uses Editor.apply() when it is available, otherwise commit()
    private static class EditorApplier {
        /**
         * Looked up once, when EditorApplier is first used; null means apply is unavailable.
         */
        private static final Method applyMethod = EditorApplier.findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * apply() saves asynchronously and returns at once. If the reflective call throws, the
         * code falls through to commit() so the change is still written.
         */
        private static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (null != applyMethod) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
                ignored.printStackTrace();
            }
            editor.commit();
        }
    }
}
