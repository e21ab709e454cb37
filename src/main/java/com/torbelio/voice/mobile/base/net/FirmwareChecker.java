/*
 * Firmware update support that hashes files with MD5, asks the update server about firmware for a
 * device slot, and keeps the firmware, hardware and mcu versions in an encrypted local file.
 * requestFirmwareInfo sends app, locale and device version data. It stores the parsed reply in the
 * static firmwareBeans array at the same index and then reports through the FirmwareCallback.
 * readFirmwareInfo and saveFirmwareInfo form a read-modify-write pair on firmware_info.txt.
 */
package com.torbelio.voice.mobile.base.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.torbelio.library.utils.DataHandleUtils;
import com.torbelio.voice.settings.AppConfig;
import com.torbelio.voice.effects.HttpRequests;
import com.torbelio.voice.mobile.entry.FirmwareBean;
import com.torbelio.voice.mobile.entry.FirmwareInfoBean;
import com.solvifen.storage.util.TextUtil;
import com.solvifen.util.SystemUtils;
import com.solvifen.swiss.device.DeviceController;
import com.solvifen.swiss.device.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class FirmwareChecker {

    public static final String TAG = "b";
    public static final String FIRMWARE_INFO_FILE = "firmware_info.txt";
    /**
     * Holds one reply slot per device index, so index must be 0 or 1; each request overwrites its
     * own slot.
     */
    public static FirmwareBean[] firmwareBeans = new FirmwareBean[2];

    /**
     * Returns the lowercase hex MD5 of the whole file, 32 chars long. It returns null if the path
     * is not a regular file or if reading fails.
     */
    public static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        StringBuffer hexValue = null;
        FileInputStream in = null;
        try {
            MessageDigest digest = null;
            final char hexDigits[] =
                    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                            'd', 'e', 'f'};
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only and feeds the mapping straight to the digest.
            MappedByteBuffer byteBuffer1 = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer1);
            byte[] bytes = digest.digest();
            int md5length = bytes.length;
            hexValue = new StringBuffer(md5length * 2);
            for (int i = 0; i < md5length; i++) {
                byte b = bytes[i];
                // Writes the high nibble, then the low one, so byte 0x3c gives '3','c'. For a
                // negative byte such as -1, the mask is applied before the shift, so the sign bits
                // are dropped and the result is 'f','f'.
                char c0 = hexDigits[(b & 0xf0) >> 4];
                char c1 = hexDigits[b & 0xf];
                hexValue.append(c0);
                hexValue.append(c1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hexValue != null ? hexValue.toString() : null;
    }

    /**
     * Builds the query and sends it with a 5 s connect timeout; the callbacks run when the reply
     * arrives, after this method has returned.
     */
    public static void requestFirmwareInfo(final Context context, final int index, final FirmwareCallback callback) {
        String packName = context.getPackageName();
        String verName = SystemUtils.getAppVersionName(context);
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        // Builds the language tag as language_country, for example en_US; an empty country gives
        // en_.
        String language = locale.getLanguage() + "_" + locale.getCountry();
        Map<String, Object> maps = new HashMap();
        maps.put("type", 2);
        maps.put("packName", packName);
        maps.put("system", 0);
        maps.put("lang", language);
        maps.put("appVersion", verName);
        String url = AppConfig.firmwareCheckUpdateUrl;
        // Versions are read from the device at index when the request is built; with no device
        // there are none, and the request leaves them out.
        DeviceInfo info = DeviceController.getInstance().getDeviceInfo(index);
        maps.put("firmwareVersion", info == null ? null : info.getFirmwareVersion());
        maps.put("hardwareVersion", info == null ? null : info.getHardwareVersion());
        BaseRequest request = HttpRequests.buildGetRequest(url, url, maps);
        request.connTimeOut(5000);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String responseStr, Call call, Response response) {
                // An empty body calls neither onSuccess nor onError; only onAfter follows.
                if (!TextUtils.isEmpty(responseStr)) {
                    try {
                        // The reply is stored before its status is checked, so
                        // firmwareBeans[index] holds the latest parsed reply even when onError
                        // follows.
                        firmwareBeans[index] = JsonUtils.fromJson(responseStr, FirmwareBean.class);
                        // Status 0 means success. Any other status, or a null parse result, goes
                        // to onError with code -1 and no message, with the OkHttp Response passed
                        // as the tag.
                        if (firmwareBeans[index] != null && firmwareBeans[index].getStatus() == 0) {
                            callback.onSuccess(null, 0);
                        } else {
                            callback.onError(response, -1, null);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        callback.onError(response, -1, e.toString());
                    }
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                // Passes the response string in place of a tag.
                callback.onAfter(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Log.i("postObj", "onError");
                callback.onError(response, -1, e.toString());
            }
        });
    }

    public static void downloadFirmware(FileCallback fileCallback) {
    }

    /**
     * Decrypts and parses the stored file. An empty result or any exception falls back to a fresh
     * FirmwareInfoBean.
     */
    public static FirmwareInfoBean readFirmwareInfo(Context context) {
        String infoStr;
        try {
            infoStr = DataHandleUtils.decrypt(TextUtil.readAuthFile(context, FIRMWARE_INFO_FILE));
            if (!TextUtils.isEmpty(infoStr)) {
                return JsonUtils.fromJson(infoStr, FirmwareInfoBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new FirmwareInfoBean();
    }

    /**
     * Merges the three versions into the stored info and writes it back encrypted under the app's
     * external auth files directory; any failure is only printed.
     */
    public static void saveFirmwareInfo(Context context, String firmwareVersion, String hardWareVersion, String mcuVersion) {
        FirmwareInfoBean infoBean;
        String json;
        try {
            infoBean = readFirmwareInfo(context);
            infoBean.setValue(firmwareVersion, hardWareVersion, mcuVersion);
            json = JsonUtils.toJson(infoBean);
            TextUtil.writeJsonFile(DataHandleUtils.encrypt(json), context.getExternalFilesDir("auth") + File.separator + FIRMWARE_INFO_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
