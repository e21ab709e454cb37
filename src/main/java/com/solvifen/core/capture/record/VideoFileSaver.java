/*
 * Prepares a new MP4 file name and path for a recording and later registers that file in the
 * system media store. The constructor generates a unique id and derives the title, file name and
 * full path from it, so these are fixed before anything is written. Once the file is written and
 * setDuration has been called, saveToMediaStore inserts a row describing it. deleteFromMediaStore
 * removes rows by display name.
 */
package com.solvifen.core.capture.record;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvifen.io.files.FileUtils;
import com.solvifen.io.files.StorageDirs;

import java.io.File;
import java.util.Date;

public class VideoFileSaver {

	/**
	 * Filled and used by saveToMediaStore, which sets it to null on every path. Only the first
	 * call can therefore insert a row; a later call fails on the null map and just prints the
	 * error.
	 */
	private ContentValues values = null;

	private String filePath = null;
	private String fileName = null;
	private String title = null;
	private long duration;
	private Context context;

	public VideoFileSaver(Context context) {
		this.context = context;
		values = new ContentValues();
		initPaths(context);
	}

	/**
	 * For an id X, the title is X, fileName is X.mp4 and filePath is the default directory plus
	 * /X.mp4, with the directory created if needed.
	 */
	private void initPaths(Context context) {
		String videoName = FileUtils.generateUniqueId();
		String prefixName = videoName + RecordConfig.MP4_EXTENSION;
		String tempPath = buildFilePath(String.valueOf(videoName), true, null);
		setTitle(videoName);
		setFileName(prefixName);
		setFilePath(tempPath);

	}

	/**
	 * 根据文件名删除数据库内容
	 * @param context
	 * @param fileName
	 */
	public static void deleteFromMediaStore(Context context, String fileName) {
		// Matches on DISPLAY_NAME, which saveToMediaStore fills from getFileName(). Pass the name
		// with its .mp4 extension.
		ContentResolver mResolver = context.getContentResolver();
		mResolver.delete(Uri.parse(RecordConfig.VIDEO_MEDIA_URI), MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{String.valueOf(fileName)});
	}



	/**
	 * With hasImagePath true, the default storage directory is used and created if missing, and
	 * targetDir is ignored. With false, targetDir supplies the folder and must not be null. The
	 * extension is added here, so prefixName should not already end in .mp4.
	 */
	private static String buildFilePath(String prefixName, boolean hasImagePath, File targetDir) {
		String fileName = prefixName + RecordConfig.MP4_EXTENSION;
		String targetPath = StorageDirs.INSTANCE.getDefaultDir();
		if(hasImagePath) {
			File targedPath = new File(targetPath);
			FileUtils.ensureDir(targedPath);
		}else {
			targetPath = targetDir.getAbsolutePath();
		}
		return targetPath + File.separator +  fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getDuration() {
		return duration;
	}

	public String getTitle() {
		return title;
	}

	public void saveToMediaStore() {
		try {
			values.put(MediaStore.Video.Media.TITLE, getTitle());
			values.put(MediaStore.Video.Media.DISPLAY_NAME,
					getFileName());
			values.put(MediaStore.Video.Media.DATE_TAKEN,
					new Date().getTime());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

			values.put(MediaStore.Video.Media.DATA, getFilePath());
			File f = new File(getFilePath());
			// File.length() is read at this moment. Calling before the recording is fully written
			// stores a smaller size, and a missing file gives 0.
			values.put(MediaStore.Video.Media.SIZE, f.length());

			// Whatever setDuration stored, or 0 if it was never called.
			values.put(MediaStore.Video.Media.DURATION,
					getDuration());
			Uri saveUri = Uri.parse(RecordConfig.VIDEO_MEDIA_URI);
			ContentResolver resolver = context.getContentResolver();
			// Any insert failure ends in the catch below and is only printed.
			resolver.insert(saveUri, values);
			values.clear();
			values = null;
		} catch (Exception ex) {
			values = null;
			ex.printStackTrace();
		}finally {
			values = null;
		}

	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setTitle(String title) {
		this.title = title;
	}


}
