/*
 * Process-wide singleton that fronts one SwissRecordDevice. initDevice creates the device;
 * setRecordListener, setCodeRate and startRecord then configure and start it; stopRecord stops it.
 * The recording flag is kept here and gates initDevice and stopRecord. Calls that need the device
 * do nothing until initDevice has run.
 */
package com.solvifen.audio.device;

import com.solvifen.swiss.settings.Bitrate;

public class RecordManager {
    public static boolean debugEnabled = false;
    public static boolean logEnabled = false;

    /**
     * 单例
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, and class initialisation
         * creates exactly one instance.
         */
        private static final RecordManager instance = new RecordManager();
    }

    /**
     * 获取实例
     */
    public static RecordManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 私有构造函数
     */
    private RecordManager() {

    }

    /**
     * 录音状态
     */
    protected boolean recording = false;
    /**
     * 是否插入耳机
     */
    private boolean headsetPlugged = false;

    /**
     * 回调监听
     */
    private RecordListener recordListener;

    /**
     * 压缩率
     */
    private Bitrate codeRate = Bitrate.HIGH_BITRATE;

    /**
     * 是否进入了视频模式
     */
    private boolean videoMode = false;

    private SwissRecordDevice swissDevice;

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    public boolean isRecordReady() {
        if (swissDevice == null) {
            return false;
        } else {
            return swissDevice.isReady();
        }
    }

    public void release() {
    }

    /**
     * 是否进入视频模式
     */
    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * 初始化录音设备
     */
    public void initDevice(String deviceName) {
        if (recording)
            return;
        // Ignored while recording. Otherwise each call builds a fresh device, and its constructor
        // also creates a new AudioRecord.
        swissDevice = new SwissRecordDevice();
    }

    /**
     * 设置压缩率
     */
    public void setCodeRate(Bitrate bitrate) {
        codeRate = bitrate;
    }

    /**
     * 设置是否插入耳机
     */
    public void setHeadsetPlugged(boolean headsetPlugged) {
        this.headsetPlugged = headsetPlugged;
    }

    /**
     * 录音状态
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 设置回调监听
     */
    public void setRecordListener(RecordListener listener) {
        // Forwarded only if initDevice ran first. The listener is not kept here, so one set before
        // a device exists is lost.
        if (swissDevice != null) {
            swissDevice.setRecordListener(listener);
        }
    }

    /**
     * 开始录音
     */
    public void startRecord(boolean videoMode) {
        // videoMode is stored even without a device, but recording turns true only when a device
        // is actually started. The stored bitrate is pushed to the device just before it starts.
        this.videoMode = videoMode;
        if (swissDevice == null) {
            return;
        }
        recording = true;
        swissDevice.setCodeRate(codeRate);
        swissDevice.startRecord(videoMode);
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        if (recording) {
            recording = false;
            if(swissDevice != null) {
                swissDevice.stop();
            }
        }
    }

    /**
     * 录音回调
     */
    public interface RecordListener {
        /**
         * 数据回调
         */
        void onData(byte[] data);

        /**
         * 音量回调
         */
        void onVolume(int left, int right);

        /**
         * 录音停止
         */
        void onFinished();
    }
}
