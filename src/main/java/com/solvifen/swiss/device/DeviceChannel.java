package com.solvifen.swiss.device;

import android.bluetooth.BluetoothDevice;

import com.solvifen.swiss.core.callback.DeviceMode;
import com.solvifen.swiss.sdk.bluetooth.ConnectionCallback;
import com.solvifen.swiss.sdk.engine.DeviceEngine;
import com.solvifen.swiss.sdk.status.DeviceStatus;

import java.io.Serializable;

/**
 * 设备访问通道.
 * 负责蓝牙连接、设备命令下发以及音频数据的处理.
 */

public interface DeviceChannel extends Serializable {
    /**
     * 读取音频帧数据
     *
     * @return 音频帧数据
     */
    byte[] getFrame();

    /**
     * 设置蓝牙设备
     *
     * @param device 调用对象
     */
    void setBluetoothDevice(BluetoothDevice device);

    /**
     * 获取当前设备ID
     *
     * @return 设备ID
     */
    String getDeviceId();

    /**
     * 设置压缩算法
     *
     * @param preset 压缩算法类型
     */
    void setEncoderMode(int preset);

    /**
     * 创建一个随机数据
     *
     * @param length 数据大小
     * @return 随机数
     */
    byte[] createRandomBytes(int length);

    /**
     * 获取设备信息.
     *
     * @return 设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 设置音频的最小间隔
     *
     * @param interval 间隔
     */
    void setMinInterval(long interval);

    /**
     * 设置设备模式,当前为空实现.
     *
     * @param mode 模式
     */
    void setMode(int mode);

    /**
     * @return 获取设备索引
     */
    int getSessionIndex();

    /**
     * 设置参数,将参数编码为命令发送到设备.
     *
     * @param type  参数类型
     * @param value 参数值
     */
    <T> void setParameter(int type, T value);

    /**
     * 连接设备
     *
     * @param device       设备
     * @param connTimeouts 连接间隔
     */
    void connect(BluetoothDevice device, long connTimeouts);

    /**
     * 设置增益
     *
     * @param rate 增益
     */
    void setGain(double rate);

    /**
     * @return 获取统计信息
     */
    DeviceStatus getStatistics();

    /**
     * @return 是否已设置设备并且蓝牙管道已连接
     */
    boolean isAvailable();

    /**
     * 获取蓝牙设备
     *
     * @return 设备
     */
    BluetoothDevice getBluetoothDevice();

    /**
     * 设置设备状态为可用
     */
    void setReady(boolean ready);

    /**
     * 向AudioBuffer中写数据.
     *
     * @param data   音频数据
     * @param offset 偏移量
     */
    void writeBuffer(byte[] data, int offset);

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 由AudioBuffer处理音频数据.
     *
     * @param data   音频数据
     * @param offset 偏移量
     * @return 音频数据
     */
    byte[] processBuffer(byte[] data, int offset);

    /**
     * 是否设备已连接: 蓝牙管道已连接、设备名称已获取并且设备已就绪.
     *
     * @return 是否连接
     */
    boolean isConnected();

    /**
     * 启动音频数据Dump
     */
    void setDumpEnabled(boolean flag);

    /**
     * 判断设备是否处于连接中状态
     *
     * @return true:连接中, false: 非连接中
     */
    boolean isRecording();

    /**
     * 设置通道索引
     *
     * @param index 通道索引
     */
    void setSessionIndex(int index);

    /**
     * 设置音量
     *
     * @param volume 音量
     */
    void setVolume(int volume);

    /**
     * 设置设备数据监听
     *
     * @param listener 监听
     */
    void setListener(DeviceMode listener);

    /**
     * 释放设备资源
     */
    void release();

    /**
     * @return 获取设备地址
     */
    String getDeviceAddress();

    /**
     * 获取设备引擎
     *
     * @param channel 通道
     * @return 引擎
     */
    DeviceEngine getEngine(int channel);

    /**
     * 设置设备ID
     */
    void setDeviceId(String id);

    /**
     * 将数据写到蓝牙管道中
     *
     * @param data 数据
     */
    void write(byte[] data);

    /**
     * 设置设备连接监听
     *
     * @param listener 监听
     */
    void setStateListener(ConnectionCallback listener);
}
