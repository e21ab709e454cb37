/*
 * Reads and writes SharedPreferences files by name, with overloads that use one default file name.
 * Each call fetches the file from RecordConfig's app context in MODE_MULTI_PROCESS. Every write
 * goes through EditorCompat, which applies the change asynchronously when Editor.apply exists and
 * commits it synchronously otherwise. Int arrays are kept as JSON text under one string key,
 * written by putIntArray and read back by getIntArray.
 */
package com.solvifen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbelio.record.RecordConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SpUtils {

    /**
     * Name of the file that the key-only overloads use.
     */
    private static final String SP_UMIC_DEFAULT = "sp_umic_default";

    public static void clearPreferences(String name) {
        SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(name,
                Context.MODE_MULTI_PROCESS).edit();
        // Removes every key in the named file, not just one.
        editor.clear();
        EditorCompat.applyEditor(editor);
    }

    public static boolean containsKey(String name, String key) {
        // Checks presence only, so a key holding a value of any type counts.
        return RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).contains(key);
    }

    public static int getInt(String name, String key, int defValue) {
        return RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getInt(key, defValue);
    }

    public static String getString(String key) {
        return getString(SP_UMIC_DEFAULT, key, "");
    }

    public static String getString(String name, String key, String defValue) {
        // A null or empty default becomes "", so a missing key never yields null through this
        // method.
        if (TextUtils.isEmpty(defValue)) {
            defValue = "";
        }

        return RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getString(key, defValue);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getBoolean(key, defValue);
    }

    public static Map<String, ?> getAll(String name) {
        // Returns every stored key with its value, of whatever type was written.
        return RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getAll();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(SP_UMIC_DEFAULT, key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInt(SP_UMIC_DEFAULT, key, defValue);
    }

    public static int[] getIntArray(String key, int count) {
        SharedPreferences sp = RecordConfig.getAppContext().getSharedPreferences(SP_UMIC_DEFAULT, Context.MODE_MULTI_PROCESS);
        // The result always has count slots. Stored entries fill them from index 0 and the rest
        // stay 0, so the stored array must hold at most count entries.
        int[] result = new int[count];
        try {
            // A missing key reads as "[]" and gives count zeros; malformed text is logged, and
            // whatever was filled so far is returned.
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void removeKey(String name, String key) {
        SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
        editor.remove(key);
        EditorCompat.applyEditor(editor);
    }

    public static void putInt(String key, int value) {
        putInt(SP_UMIC_DEFAULT, key, value);
    }

    public static void putString(String key, String value) {
        putString(SP_UMIC_DEFAULT, key, value);
    }

    public static void putInt(String name, String key, int value) {
        SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
        editor.putInt(key, value);
        EditorCompat.applyEditor(editor);
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
        editor.putString(key, value);
        EditorCompat.applyEditor(editor);
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
        editor.putBoolean(key, value);
        EditorCompat.applyEditor(editor);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(SP_UMIC_DEFAULT, key, value);
    }

    public static void putIntArray(String key, int[] value) {
        final SharedPreferences.Editor editor = RecordConfig.getAppContext().getSharedPreferences(SP_UMIC_DEFAULT, Context.MODE_MULTI_PROCESS).edit();

        JSONArray array = new JSONArray();
        for (int val : value) {
            array.put(val);
        }
        // Stored as JSON text such as "[1,2,3]", the form that getIntArray parses.
        editor.putString(key, array.toString());
        EditorCompat.applyEditor(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once when EditorCompat loads; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ex) {
                // ignore
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                // apply updates memory at once and writes to disk in the background; returning
                // here skips the commit.
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached when apply is missing or its reflective call failed, so the change is still
            // written, synchronously.
            editor.commit();
        }
    }
}
