/*
 * Holds the descriptive strings and type of one device. Names start empty and versions and other
 * strings start as "0"; reset restores exactly these defaults, and the channel calls it when the
 * link reports a disconnect. The channel compares the firmware version against thresholds to
 * choose how frames are decoded, and its isConnected needs a non-empty device name.
 */
package com.solvifen.swiss.device;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    /**
     * 设备名称
     */
    private String deviceName = "";

    /**
     * 协议版本
     */
    private String protocolVersion = "0";

    /**
     * 固件版本
     */
    protected String firmwareVersion = "0";

    /**
     * 硬件版本
     */
    private String hardwareVersion = "0";

    /**
     * 编码器版本
     */
    private String codecVersion = "0";

    /**
     * 生产厂商
     */
    private String manufacture = "0";

    /**
     * 授权信息
     */
    private String licensedFor = "0";

    /**
     * 蓝牙名字
     */
    private String bluetoothName = "";

    /**
     * Defaults to 0, and reset sets it back to 0.
     */
    private int deviceType;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getCodecVersion() {
        return codecVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Compared by the channel against "0.4.26" and "0.4.31" to choose the frame pipeline and the
     * power-state handling.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getLicensedFor() {
        return licensedFor;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * After this, getDeviceName returns empty, so the channel's isConnected returns false until a
     * name is set again.
     */
    public void reset() {
        deviceName = "";
        protocolVersion = "0";
        firmwareVersion = "0";
        hardwareVersion = "0";
        codecVersion = "0";
        manufacture = "0";
        licensedFor = "0";
        bluetoothName = "";
        deviceType = 0;
    }

    /**
     * Set by the channel's connect from the Bluetooth device's name, which may be null.
     */
    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setCodecVersion(String codecVersion) {
        this.codecVersion = codecVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setLicensedFor(String licensedFor) {
        this.licensedFor = licensedFor;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }


    /**
     * Includes all nine fields, with the strings quoted.
     */
    @Override
    public String toString() {
        return "DeviceInfo{"
                + "deviceName='" + deviceName + '\''
                + ", protocolVersion='" + protocolVersion + '\''
                + ", firmwareVersion='" + firmwareVersion + '\''
                + ", hardwareVersion='" + hardwareVersion + '\''
                + ", codecVersion='" + codecVersion + '\''
                + ", manufacture='" + manufacture + '\''
                + ", licensedFor='" + licensedFor + '\''
                + ", bluetoothName='" + bluetoothName + '\''
                + ", deviceType=" + deviceType
                + '}';
    }
}
