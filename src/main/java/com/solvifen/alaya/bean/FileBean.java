package com.solvifen.alaya.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * One take in the works list. The side files share the main file's base name: "take1.aac" has
 * "take1.mp4", "take1.aac", "take1.srt" and "take1_1.srt".
 */
@Entity
public class FileBean {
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

    public FileBean() {
    }

    private String basePath() {
        int dot = filePath.lastIndexOf('.');
        return dot > filePath.lastIndexOf('/') ? filePath.substring(0, dot) : filePath;
    }

    public String getMp4Path() {
        return basePath() + ".mp4";
    }

    public String getAacPath() {
        return basePath() + ".aac";
    }

    public String getSrtPath() {
        return basePath() + ".srt";
    }

    public String getAltSrtPath() {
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
