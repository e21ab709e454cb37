/*
 * Derives a device identifier by joining whichever sources are readable: IMEI, ANDROID_ID, build
 * serial and a UUID built from Build fields. It hashes the result with SHA-1 and renders the
 * digest as 40 uppercase hex characters. Each source catches its own failures and yields an empty
 * or null value, which getDeviceId skips. If nothing usable remains or hashing fails, a random
 * 32-character UUID string is returned instead, and that differs on every call.
 */
package com.solvifen.diagnostics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtils {

    /**
     * & 0xFF makes each byte unsigned, so -6 becomes 250, "fa". A single digit gets a leading
     * zero, so 10 becomes "0a". This way 20 SHA-1 bytes always give exactly 40 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                buffer.append("0");
            }
            buffer.append(hex);
        }
        return buffer.toString().toUpperCase(Locale.CHINA);
    }

    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getDeviceId(Context context) {
        StringBuilder sbDeviceId = new StringBuilder();
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serial = getSerial();
        String uuid = getBuildUuid().replace("-", "");
        // Present parts are joined as "<imei>|<androidId>|<uuid>"; the uuid part comes last and
        // takes no trailing separator.
        if (imei != null && imei.length() > 0) {
            sbDeviceId.append(imei);
            sbDeviceId.append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            sbDeviceId.append(androidId);
            sbDeviceId.append("|");
        }
        // Skipping Build.UNKNOWN keeps devices that hide their serial from all contributing the
        // same value.
        if (serial != null && !serial.equals(Build.UNKNOWN) && serial.length() > 0) {
            sbDeviceId.append(serial);
            sbDeviceId.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sbDeviceId.append(uuid);
        }
        if (sbDeviceId.length() > 0) {
            try {
                byte[] hash = sha1(sbDeviceId.toString());
                String sha1 = toHex(hash);
                // sha1 returns an empty array on failure, and toHex turns that into an empty
                // string, so this check routes that case to the random fallback.
                if (sha1 != null && sha1.length() > 0) {
                    return sha1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String uuid1 = UUID.randomUUID().toString();
        return uuid1.replace("-","");
    }


    private static String getBuildUuid() {
        String uniqueId = "";
        try {
            // Each Build field contributes only its length mod 10, a single digit; a 7-character
            // BOARD adds "7".
            int BOARD = Build.BOARD.length() % 10;
            int BRAND = Build.BRAND.length() % 10;
            int DEVICE = Build.DEVICE.length() % 10;
            int HARDWARE = Build.HARDWARE.length() % 10;
            int ID = Build.ID.length() % 10;
            int MODEL = Build.MODEL.length() % 10;
            int PRODUCT = Build.PRODUCT.length() % 10;
            int SERIAL = Build.SERIAL.length() % 10;
            String key1 = "3883756" + BOARD + BRAND + DEVICE + HARDWARE + ID + MODEL + PRODUCT + SERIAL;
            // The key's 32-bit hashCode fills the high half of the UUID, sign-extended to long,
            // and the serial's hashCode fills the low half.
            UUID deviceUuid = new UUID(key1.hashCode(), ((long) Build.SERIAL.hashCode()));
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

    private static byte[] sha1(String data) {

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            sha1.reset();
            sha1.update(data.getBytes("UTF-8"));
            return sha1.digest();
        } catch (Exception e) {
        }

        return "".getBytes();
    }

    private static String getImei(Context context) {
        String mImei = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            mImei = mTelephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mImei;
    }


    private static String getSerial() {
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

}
