/*
 * Finds and caches the folder where videos are stored, preferring external storage and falling
 * back to the app's internal files directory. It also offers helpers that read and write a whole
 * text file. The chosen paths live in static fields shared by every caller, including subclasses
 * such as FaceDetectUtils.
 */
package com.solvifen.storage.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class StoragePaths {
	public static final File externalDir = Environment.getExternalStorageDirectory();
	public static String filesDirPath = null;
	public static String cachedPath = null;
	private static String folderName = "sabine/video";

	public static String getDefaultDir() {
		return getVideoDir(null);
	}

	public static String getVideoDir(Context context) {
		// The first non-null result is cached, and later calls ignore context. If the external
		// folder cannot be created and the internal fallback returns null, as it does for a null
		// context, cachedPath stays null and the next call tries again.
		if (cachedPath == null) {
			cachedPath = externalDir.getAbsolutePath() + "/" + folderName;

			File targetDir = new File(cachedPath);
			if (!targetDir.exists()) {
				if (!targetDir.mkdirs()) {
					cachedPath = getInternalDir(context, true);
				}
			}
		}
		return cachedPath;
	}

	public static String getInternalDir(Context context, boolean shouldCreate) {
		// Builds and caches the internal path only when a context is given and no path is cached
		// yet. A failed mkdirs returns null without caching anything.
		if (context != null && filesDirPath == null) {
			String internalDir = context.getFilesDir() + "/" + folderName;
			File targetDir = new File(internalDir);
			if (!targetDir.exists()) {
				if (!targetDir.mkdirs()) {
					return null;
				}
			}
			filesDirPath = internalDir;
			return filesDirPath;
		}
		return filesDirPath;
	}

	/**
	 * Reads the whole file in 256-byte chunks and decodes it with the platform default charset.
	 * Returns null for a null path or any read error.
	 */
	public static String readFile(String path) {
		if (path == null)
			return null;

		int len = 0;
		byte[] buf = new byte[256];
		String txt = "";
		try (FileInputStream f = new FileInputStream(path)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				len = f.read(buf);
				if (len<=0) break;
				bytes.write(buf, 0, len);
			}
			txt = bytes.toString();
			return txt;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encodes with the platform default charset and overwrites the file. Errors are only printed.
	 */
	public static void writeFile(String val, String path) {
		try (FileOutputStream file = new FileOutputStream(path)) {
			file.write(val.getBytes());
			file.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect only before a path is first cached, since cached paths are never rebuilt.
	 */
	public static void setFolderName(String name) {
		folderName = name;
	}

}
