/*
 * Gathers metadata for one audio file path from the MediaStore audio table when the object is
 * constructed. The constructor first takes the title from the file name, then queries for rows
 * whose data column matches the path and copies the first row's columns into fields, passing them
 * through the column helpers. Any exception from the lookup is printed and swallowed, so the
 * object is still built with its defaults and the file-name title. Setters let callers change
 * fields afterwards.
 */
package com.solvifen.alaya.audio.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvifen.io.files.FileUtils;

public class MediaAudioInfo {

    private Context context;
    private Uri contentUri;

    private String id = "";
    private String filePath = "";
    private String title = "";
    private String artist = "";
    private String album = "";
    /**
     * Nothing in the query fills genre, so it stays empty unless setGenre is called.
     */
    private String genre = "";
    private String displayName = "";
    private String url = "";
    private String contentType = "";
    private long duration = 0;
    private int size = 0;
    /**
     * Defaults stand for no data: -1 for year, 0 for the other numbers and empty strings for text.
     */
    private int year = -1;
    private long updateTime = 0;

    public MediaAudioInfo(Context context, String filePath) {
        contentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        this.context = context;
        this.filePath = filePath;
        // The title comes from the file name first, so it exists even if the lookup throws.
        this.title = titleFromFilename(filePath);

        try {
            loadMediaInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMediaInfo() {
        // The content URI queried is chosen from the path itself. The LIKE test binds the bare
        // path with no wildcards added, so it matches that path, though SQLite still treats '_'
        // and '%' inside it as wildcards and compares ASCII letters without case.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

        // Path of the file
        String where = MediaStore.Audio.Media.DATA + " LIKE ?";

        // Perform the query
        Cursor c = context.getContentResolver().query(contentUri,
                new String[]{
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.MIME_TYPE},
                where, new String[]{filePath}, null);

        try {
            // With no matching row, only title, artist, album, year, id and content type are
            // reset; display name, url, duration, size and update time keep their current values.
            if (c.getCount() == 0) {
                title = titleFromFilename(filePath);
                artist = "";
                album = "";
                year = -1;
                id = "";
                contentType = "";
                return;
            }

            // Read information from the query
            c.moveToFirst();
            // Only the first row is read when several rows match.
            title = getStringColumn(c, MediaStore.Audio.Media.TITLE);
            // getStringColumn returns null for empty text, so this one check catches both cases
            // and falls back to the file name. Artist, album and the other text fields may end up
            // null instead.
            if (title == null || title.length() == 0) {
                title = titleFromFilename(filePath);
            }
            id = getStringColumn(c, MediaStore.Audio.Media._ID);
            artist = getStringColumn(c, MediaStore.Audio.Media.ARTIST);
            album = getStringColumn(c, MediaStore.Audio.Media.ALBUM);
            displayName = getStringColumn(c, MediaStore.Audio.Media.DISPLAY_NAME);
            url = getStringColumn(c, MediaStore.Audio.Media.DATA);
            year = getIntColumn(c, MediaStore.Audio.Media.YEAR);
            // getLongColumn turns a stored 0 into -1, so a zero duration reads back as -1.
            duration = getLongColumn(c, MediaStore.Audio.Media.DURATION);
            size = getIntColumn(c, MediaStore.Audio.Media.SIZE);
            // Read in seconds and scaled to milliseconds below; for example, 60 becomes 60000.
            updateTime = getLongColumn(c, MediaStore.Audio.Media.DATE_ADDED);
            contentType = getStringColumn(c, MediaStore.Audio.Media.MIME_TYPE);
            // DATE_ADDED is in seconds
            updateTime *= 1000;
        } finally {
            // Closing in finally releases the cursor on both the early return and any exception
            // thrown by the column reads.
            c.close();
        }
    }

    /**
     * Keeps the text between the last "/" and the last "." after it. For example, "/music/take1.m4a"
     * gives "take1", and "/music.d/take1" "take1".
     */
    private String titleFromFilename(String filePath) {
        return FileUtils.getFileNameWithoutExtension(filePath);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for a column not in the projection,
     * and the constructor's catch absorbs it.
     */
    private int getIntColumn(Cursor c, String column) {
        Integer i = c.getInt(c.getColumnIndexOrThrow(column));
        if (i != null) {
            return i;
        } else {
            return -1;
        }
    }

    /**
     * Maps 0 to -1 and returns any other value as stored, so 5000 stays 5000.
     */
    private long getLongColumn(Cursor c, String column) {
        long l = c.getLong(c.getColumnIndexOrThrow(column));
        if (l != 0) {
            return l;
        } else {
            return -1;
        }
    }

    /**
     * Maps both null and empty text to null.
     */
    private String getStringColumn(Cursor c, String column) {
        String r = c.getString(c.getColumnIndexOrThrow(column));
        if (r == null || r.length() <= 0) {
            return null;
        }
        return r;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGenre() {
        return genre;
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getYear() {
        return year;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

}
