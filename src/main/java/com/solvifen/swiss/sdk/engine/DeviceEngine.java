package com.solvifen.swiss.sdk.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;

import com.solvifen.swiss.core.data.PacketResult;
import com.solvifen.swiss.device.DeviceInfo;
import com.solvifen.swiss.sdk.SDKHelper;
import com.solvifen.swiss.sdk.bluetooth.callback.NotifyListener;
import com.solvifen.swiss.sdk.common.protocol.PacketEnums.PacketType;
import com.solvifen.swiss.sdk.common.util.ByteChecksum;
import com.solvifen.swiss.sdk.status.DeviceStatus;

import java.nio.charset.StandardCharsets;

/**
 * Reads what the device sends on one channel. Audio frames come back as their payload for the
 * codec; the others fill the DeviceInfo or go to the SDK's handlers (arg1 is the channel):
 * the identity (30000, then the serial number 30022 and its licence check 30007), clock-sync
 * replies (30015 to the sync handler, with the time they arrived), battery (30001), buttons
 * (30002, 30020, 30021), microphone and headset (30010, 30011), lock (30008), sample rate
 * (30006), signal (30005), acknowledgements (30019) and firmware-upload reports.
 */
public class DeviceEngine {
    /**
     * Device-to-phone codes. Audio frames answer AUDIO_BEGIN and acknowledgements carry the code
     * of the command they answer.
     */
    public static final int CODE_AUDIO = PacketType.AUDIO_BEGIN.getValue();
    public static final int CODE_NTP_REPLY = 23;
    public static final int CODE_IDENTITY = 0x40;
    public static final int CODE_BATTERY = 0x41;
    public static final int CODE_BUTTON = 0x42;
    public static final int CODE_MIC = 0x43;
    public static final int CODE_HEADSET = 0x44;
    public static final int CODE_LOCK = 0x45;
    public static final int CODE_SAMPLE_RATE = 0x46;
    public static final int CODE_SIGNAL = 0x47;
    public static final int CODE_UPLOAD = PacketType.BLUETOOTH_OTA.getValue();

    private DeviceInfo deviceInfo;
    private DeviceStatus status;
    private Handler uiHandler;
    private Handler ntpHandler;
    private int index;
    private volatile NotifyListener notifyListener;

    public void initialize(DeviceInfo deviceInfo, DeviceStatus status, Handler uiHandler, Handler ntpHandler, int index) {
        this.deviceInfo = deviceInfo;
        this.status = status;
        this.uiHandler = uiHandler;
        this.ntpHandler = ntpHandler;
        this.index = index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNotifyListener(NotifyListener listener) {
        this.notifyListener = listener;
    }

    /**
     * One frame's code and payload; returns the payload of an audio frame, null otherwise.
     */
    public byte[] process(int code, byte[] payload) {
        if (code == CODE_AUDIO) {
            return payload;
        }
        if (code == CODE_NTP_REPLY) {
            post(ntpHandler, 30015, SystemClock.elapsedRealtime());
        } else if (code == CODE_IDENTITY) {
            String[] fields = new String(payload, StandardCharsets.UTF_8).split("\0", -1);
            deviceInfo.setDeviceName(fields[0]);
            deviceInfo.setFirmwareVersion(fields.length > 1 ? fields[1] : "0");
            deviceInfo.setHardwareVersion(fields.length > 2 ? fields[2] : "0");
            String serial = fields.length > 3 ? fields[3] : "";
            status.reset();
            post(uiHandler, 30000, null);
            post(uiHandler, 30022, serial);
            Message check = uiHandler.obtainMessage(30007, index, 0);
            Bundle data = new Bundle();
            data.putString("sn", serial);
            data.putString("machine_code", Settings.Secure.getString(
                    SDKHelper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            check.setData(data);
            uiHandler.sendMessage(check);
        } else if (code == CODE_BATTERY) {
            post(uiHandler, 30001, payload[0] & 0xFF);
        } else if (code == CODE_BUTTON) {
            post(uiHandler, payload[0] == 0 ? 30002 : payload[0] == 1 ? 30020 : 30021, null);
        } else if (code == CODE_MIC) {
            post(uiHandler, 30010, payload[0] != 0);
        } else if (code == CODE_HEADSET) {
            if (payload[0] != 0) {
                post(uiHandler, 30011, null);
            }
        } else if (code == CODE_LOCK) {
            post(uiHandler, 30008, payload[0] != 0);
        } else if (code == CODE_SAMPLE_RATE) {
            post(uiHandler, 30006, (int) ByteChecksum.toLong(payload, 0, 3));
        } else if (code == CODE_SIGNAL) {
            post(uiHandler, 30005, payload[0] & 0xFF);
        } else if (code == CODE_UPLOAD) {
            NotifyListener listener = notifyListener;
            if (listener != null) {
                listener.onNotify((int) ByteChecksum.toLong(payload, 0, 3));
            }
        } else if (payload.length >= 6) {
            // an acknowledgement: the key/value pair the command carried
            post(uiHandler, 30019, new PacketResult((int) ByteChecksum.toLong(payload, 2, 3),
                    (short) ByteChecksum.toLong(payload, 4, 5)));
        }
        return null;
    }

    private void post(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, index, 0, obj));
    }
}
