package com.privavio.shift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.privavio.shift.App;

/**
 * Saved settings in one SharedPreferences file, reached through App.context. A value is stored
 * and read by the type (boolean, int or else String) of the value (put) or of the default (get).
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "config";

    private static SharedPreferences sp() {
        return App.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        SharedPreferences sp = sp();
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        }
        return sp.getString(key, (String) defValue);
    }
}
