/*
 * A FILE_BEAN row and a Parcelable carrier in one. greenDAO fills it through the no-argument
 * constructor and the setters, while the Parcel constructor and writeToParcel move the same
 * fields, plus durationStr, in one fixed order. The path helpers derive each side file from
 * filePath by swapping its extension.
 */
package com.solvifen.alaya.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One take in the works list, handed to the players as a Parcelable. The side files share the main file's base name: "take1.aac" has
 * "take1.mp4", "take1.aac", "take1.srt" and "take1_1.srt".
 */
@Entity
public class FileBean implements Parcelable {
    /**
     * Null until the row is inserted; FileBeanDao then sets it from the new row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private String fileName;
    private String filePath;
    private String size;
    private String createTime;
    private long createTimeLong;
    private long duration;
    private String coverPath;
    private int frameSize;
    private int fileType;
    private int callRecordCount;
    private boolean video;
    private int recognitionLanguage;
    private int recordMode;
    /**
     * Not a table column, so a loaded entity has null here until a caller sets it, but it does
     * travel through the parcel.
     */
    @Transient
    private String durationStr;

    public FileBean(Long id, String fileName, String filePath, String size, String createTime,
            long createTimeLong, long duration, String coverPath, int frameSize, int fileType,
            int callRecordCount, boolean video, int recognitionLanguage, int recordMode) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.size = size;
        this.createTime = createTime;
        this.createTimeLong = createTimeLong;
        this.duration = duration;
        this.coverPath = coverPath;
        this.frameSize = frameSize;
        this.fileType = fileType;
        this.callRecordCount = callRecordCount;
        this.video = video;
        this.recognitionLanguage = recognitionLanguage;
        this.recordMode = recordMode;
    }

    /**
     * Used by FileBeanDao.readEntity, which then fills each field through its setter.
     */
    public FileBean() {
    }

    protected FileBean(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the constructor's parameter
        // order. That order must match writeToParcel's write order exactly, and the first byte
        // says whether an id long follows.
        this(in.readByte() == 0 ? null : in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readLong(), in.readLong(), in.readString(), in.readInt(), in.readInt(),
                in.readInt(), in.readByte() != 0, in.readInt(), in.readInt());
        // durationStr is written last, so it is read after every constructor field.
        durationStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (id == null ? 0 : 1));
        // The long is written only for a non-null id, matching the presence byte that is read back
        // first.
        if (id != null) {
            dest.writeLong(id);
        }
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(size);
        dest.writeString(createTime);
        dest.writeLong(createTimeLong);
        dest.writeLong(duration);
        dest.writeString(coverPath);
        dest.writeInt(frameSize);
        dest.writeInt(fileType);
        dest.writeInt(callRecordCount);
        // The boolean goes as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeInt(recognitionLanguage);
        dest.writeInt(recordMode);
        dest.writeString(durationStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers look up this CREATOR to rebuild single FileBean objects and arrays of them.
     */
    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };

    private String basePath() {
        // Strips the extension only when the last dot comes after the last slash. "/x/take1.aac"
        // gives "/x/take1", while "/x.d/take1" stays whole. A null filePath throws.
        int dot = filePath.lastIndexOf('.');
        return dot > filePath.lastIndexOf('/') ? filePath.substring(0, dot) : filePath;
    }

    /**
     * The take with its subtitles burned in; a video take is an mp4 itself, so its copy is
     * "take1_srt.mp4".
     */
    public String getMp4Path() {
        // "/x/take1.aac" gives "/x/take1.mp4".
        return basePath() + mp4Suffix();
    }

    public String mp4Suffix() {
        // The check is case-sensitive: "/x/take1.MP4" gets ".mp4" and so maps to "/x/take1.mp4".
        return filePath.endsWith(".mp4") ? "_srt.mp4" : ".mp4";
    }

    /**
     * Side files that nothing in the app writes yet; while they are absent the works list shares
     * the take itself.
     */
    public String getCompressedPath() {
        // Inserts "_compressed" before whatever extension basePath cut off. "/x/take1.aac" gives
        // "/x/take1_compressed.aac", and a path with no extension gives "/x/take1_compressed".
        return basePath() + "_compressed" + filePath.substring(basePath().length());
    }

    public String getPcmPath() {
        // Each of these swaps the extension; for example, "/x/take1.mp4" gives "/x/take1.pcm".
        return basePath() + ".pcm";
    }

    public String getAacPath() {
        return basePath() + ".aac";
    }

    public String getSrtPath() {
        return basePath() + ".srt";
    }

    public String getAltSrtPath() {
        // Sits beside getSrtPath's file: "/x/take1.mp4" gives "/x/take1_1.srt".
        return basePath() + "_1.srt";
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSize() {
        return this.size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getCreateTimeLong() {
        return this.createTimeLong;
    }

    public void setCreateTimeLong(long createTimeLong) {
        this.createTimeLong = createTimeLong;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getFrameSize() {
        return this.frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public int getFileType() {
        return this.fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getCallRecordCount() {
        return this.callRecordCount;
    }

    public void setCallRecordCount(int callRecordCount) {
        this.callRecordCount = callRecordCount;
    }

    public boolean isVideo() {
        return this.video;
    }

    public void setVideo(boolean video) {
        // FileBeanDao stores this in the table as the integer 1 or 0.
        this.video = video;
    }

    public int getRecognitionLanguage() {
        return this.recognitionLanguage;
    }

    public void setRecognitionLanguage(int recognitionLanguage) {
        this.recognitionLanguage = recognitionLanguage;
    }

    public int getRecordMode() {
        return this.recordMode;
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public String getDurationStr() {
        return this.durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }
}
