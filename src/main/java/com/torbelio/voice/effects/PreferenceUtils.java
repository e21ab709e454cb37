/*
 * Wraps SharedPreferences with typed getters and setters keyed by file name, plus shortcuts that
 * target one default file. Reads return the stored value or the caller's default. Writes open an
 * editor, change one key and hand the editor to EditorCompat, which saves asynchronously with
 * apply() when that method is found and otherwise falls back to a blocking commit(). String arrays
 * are flattened into a single comma-terminated string for storage and split again on read.
 */
package com.torbelio.voice.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbelio.voice.mobile.base.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Every accessor opens the named file in MODE_MULTI_PROCESS through the context from ViewUtils, and
 * every write goes through EditorCompat.
 */
public class PreferenceUtils {
	/**
	 * File used by every getDefault* and putDefault* method.
	 */
	private static final String SharedPreferenceName_Default = "sp_umic_default";

	public static void clearPreferences(String prefName) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in the named file, whichever file prefName names.
		editor.clear();
		EditorCompat.apply(editor);
	}

	public static boolean containsKey(String prefName, String key) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.contains(key);
	}

	public static int getInt(String prefName, String key, int defValue) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.getInt(key, defValue);
	}

	public static long getLong(String prefName, String key, long defValue) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.getLong(key, defValue);
	}

	public static String getDefaultString(String key) {
		return getString(SharedPreferenceName_Default, key, "");
	}

	public static String getString(String prefName, String key, String defValue) {
		// A null or empty default becomes "", so a missing key reads as "" rather than null.
		if (TextUtils.isEmpty(defValue)) {
			defValue = "";
		}

		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.getString(key, defValue);
	}

	public static boolean getBoolean(String prefName, String key, boolean defValue) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(key, defValue);
	}

	public static Map<String, ?> getAll(String prefName) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		return sp.getAll();
	}

	public static boolean getDefaultBoolean(String key, boolean defValue) {
		return getBoolean(SharedPreferenceName_Default, key, defValue);
	}

	public static int getDefaultInt(String key, int defValue) {
		return getInt(SharedPreferenceName_Default, key, defValue);
	}

	public static long getDefaultLong(String key, long defValue) {
		return getLong(SharedPreferenceName_Default, key, defValue);
	}

	public static String[] getDefaultStringArray(String key) {
		// Reads back what putDefaultStringArray wrote; a missing key reads as "".
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(SharedPreferenceName_Default, Context.MODE_MULTI_PROCESS);
		String arrayStr = sp.getString(key, "");
		// Commas are stripped before the emptiness test, so a value made only of commas, such as
		// ",,", counts as empty and yields null, as does a missing key.
		if (TextUtils.isEmpty(arrayStr.replaceAll(",", ""))) {
			return null;
		}
		// Split drops the trailing empty piece, so "a,b," gives {"a", "b"}; an element that itself
		// held a comma comes back as two elements.
		return arrayStr.split(",");
	}

	public static void removePreference(String prefName, String key) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		EditorCompat.apply(editor);
	}

	public static void putDefaultInt(String key, int value) {
		putInt(SharedPreferenceName_Default, key, value);
	}

	public static void putDefaultLong(String key, long value) {
		putLong(SharedPreferenceName_Default, key, value);
	}

	public static void putDefaultString(String key, String value) {
		putString(SharedPreferenceName_Default, key, value);
	}

	public static void putInt(String prefName, String key, int value) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		EditorCompat.apply(editor);
	}

	public static void putLong(String prefName, String key, long value) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		EditorCompat.apply(editor);
	}

	public static void putString(String prefName, String key, String value) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		EditorCompat.apply(editor);
	}

	public static void putBoolean(String prefName, String key, boolean value) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		EditorCompat.apply(editor);
	}

	public static void putDefaultBoolean(String key, boolean value) {
		putBoolean(SharedPreferenceName_Default, key, value);
	}

	public static void putDefaultStringArray(String key, String[] value) {
		SharedPreferences sp = ViewUtils.getContext().getSharedPreferences(SharedPreferenceName_Default, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		// A null or empty array writes nothing, leaving any earlier value for the key in place.
		if ((value != null) && (value.length > 0)) {
			String tempStr = "";
			for (String tempValue : value) {
				// Each element is followed by a comma, so {"a", "b"} is stored as "a,b,".
				tempStr = tempStr + tempValue;
				tempStr = tempStr + ',';
			}
			editor.putString(key, tempStr);
			EditorCompat.apply(editor);
		}
	}

	// Saves with apply() when it can be found by reflection, otherwise with commit().
	private static class EditorCompat {
		/**
		 * Looked up once when the class is first used; null means the Editor type has no public
		 * apply().
		 */
		private static final Method applyMethod = findApplyMethod();

		public static void apply(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					// apply() updates memory at once and writes to disk in the background,
					// returning without the save result.
					applyMethod.invoke(editor, new Object[0]);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Reached when apply() is missing or its invocation threw; commit() writes
			// synchronously on the calling thread.
			editor.commit();
		}

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply", new Class[0]);
			} catch (NoSuchMethodException ignored) {
			}
			return null;
		}
	}
}
