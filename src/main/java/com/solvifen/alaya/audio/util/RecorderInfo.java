/*
 * Describes one recording, or one header entry in a list, and can be passed between components as
 * a Parcelable. It is built from a database cursor using the names in RecorderColumns, from a
 * header title, or empty and then filled through setters. writeToParcel and readFromParcel handle
 * the same eight fields in the same order. Format, sampling rate, create time, size and the header
 * flag are not written, so a parcelled copy has their defaults.
 */
package com.solvifen.alaya.audio.util;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class RecorderInfo implements Parcelable {
    private static final long SERIAL_VERSION_UID = 6946603044692578439L;
    // 声音片段主键
    private int id;
    // 录音文件的路径
    private String path;
    // 录音文件的名字
    private String name;
    // 录音文件的格式
    private String format;
    // 录音文件的备注
    private String mark;
    // 录音文件的采样率
    private long samplingRate;
    // 录音文件的创建时间
    private long createTime;
    // 录音文件的时间长度
    private long duration;
    // 录音文件大小
    private double size;
    // 是否是标题
    private boolean header = false;
    // 音频合辑排序顺序
    private int order;
    // 录音文件是否为立体声
    private String stereo;
    // 版本
    private String release;

    /**
     * Must read in exactly the order writeToParcel writes: id, path, name, mark, duration, order,
     * stereo, release. Changing one side without the other shifts every later field.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.path = in.readString();
        this.name = in.readString();
        this.mark = in.readString();
        this.duration = in.readLong();
        this.order = in.readInt();
        this.stereo = in.readString();
        this.release = in.readString();
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setSamplingRate(long samplingRate) {
        this.samplingRate = samplingRate;
    }

    public void setStereo(String stereo) {
        this.stereo = stereo;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getPath() {
        return path;
    }

    public double getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public int getOrder() {
        return order;
    }

    public String getRelease() {
        return release;
    }

    public long getSamplingRate() {
        return samplingRate;
    }

    public String getStereo() {
        return stereo;
    }

    @Override
    public String toString() {
        // Shows only name and order, for example name:take1---order:3.
        return "name:" + name + "---order:" + order;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same position in readFromParcel.
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(mark);
        dest.writeLong(duration);
        dest.writeInt(order);
        dest.writeString(stereo);
        dest.writeString(release);
    }

    /**
     * True only for objects built with the String constructor.
     */
    public boolean isHeader() {
        return header;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RecorderInfo() {
    }

    /**
     * Reads nine columns by name from the cursor's current row; format, sampling rate and size are
     * not read and keep their defaults. getColumnIndex gives -1 for a column that is absent from
     * the cursor.
     */
    public RecorderInfo(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex(RecorderInfo.RecorderColumns.ID));
        this.path = cursor.getString(cursor.getColumnIndex(RecorderInfo.RecorderColumns.PATH));
        this.name = cursor.getString(cursor.getColumnIndex(RecorderInfo.RecorderColumns.NAME));
        this.duration = cursor.getLong(cursor.getColumnIndex(RecorderInfo.RecorderColumns.DURATION));
        this.createTime = cursor.getLong(cursor.getColumnIndex(RecorderInfo.RecorderColumns.CREATE_TIME));
        this.mark = cursor.getString(cursor.getColumnIndex(RecorderInfo.RecorderColumns.MARK));
        this.order = cursor.getInt(cursor.getColumnIndex(RecorderInfo.RecorderColumns.ORDER));
        this.stereo = cursor.getString(cursor.getColumnIndex(RecorderInfo.RecorderColumns.STEREO));
        this.release = cursor.getString(cursor.getColumnIndex(RecorderInfo.RecorderColumns.RELEASE));
    }

    /**
     * Marks the entry as a header whose name is the given title; every other field keeps its
     * default.
     */
    public RecorderInfo(String header) {
        this.header = true;
        this.name = header;
    }

    private RecorderInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Used by Parcel to rebuild objects, through the private constructor that delegates to
     * readFromParcel.
     */
    public static final Parcelable.Creator<RecorderInfo> CREATOR = new Parcelable.Creator<RecorderInfo>() {
        @Override
        public RecorderInfo createFromParcel(Parcel in) {
            return new RecorderInfo(in);
        }

        @Override
        public RecorderInfo[] newArray(int size) {
            return new RecorderInfo[size];
        }
    };

    /**
     * Column names of the recordings table; ID repeats the "_id" value of BaseColumns._ID, and
     * ORDER, STEREO and RELEASE carry a recorder_ prefix.
     */
    public static final class RecorderColumns implements BaseColumns {
        public static final String ID = "_id";
        public static final String PATH = "path";
        public static final String NAME = "name";
        public static final String FORMAT = "format";
        public static final String MARK = "mark";
        public static final String SAMPLING_RATE = "samplingRate";
        public static final String CREATE_TIME = "createTime";
        public static final String DURATION = "duration";
        public static final String ORDER = "recorder_order";
        public static final String STEREO = "recorder_stereo";
        public static final String RELEASE = "recorder_release";

        /**
         * Private so the class only serves as a holder of constants.
         */
        private RecorderColumns() {
        }
    }
}
