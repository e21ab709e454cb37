/*
 * Holds a process-wide table of which named device models may use which feature, and checks the
 * name stored for slot 0 or 1 against it. Callers first store a name with setDeviceName, then ask
 * rejectIfUnsupported, rejectIfDfuUnsupported or isDeviceListed with the same slot index. The
 * model lists are filled once in the static block and shared by every caller through the single
 * instance.
 */
package com.solvifen.swiss.sdk.command;

import com.solvifen.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSupport {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DeviceSupport instance = new DeviceSupport();
    /**
     * Only two slots, so every index passed to the methods below must be 0 or 1; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private String deviceNames[] = new String[2];
    /**
     * 参数为功能id，支持该功能的设备型号
     */
    private static Map<Integer, List<String>> supportedModels = new HashMap<>(10);

    /**
     * Models allowed to take a firmware upgrade; read by rejectIfDfuUnsupported.
     */
    private static List<String> dfuModels = new ArrayList<>(4);
    /**
     * Models counted as known devices; read by isDeviceListed.
     */
    private static List<String> supportedDevices = new ArrayList<>(15);

    private DeviceSupport() {

    }

    static {
        String dfu[] = {"小米K歌", "SmartMike+", "SmartMike Classic", "AudioWow", "OnyxGO", "SmartMikeSilver", "Saramonic-BTW", "AudioWow B2", "SmarterMike+", "AudioWow S1"};
        dfuModels.addAll(Arrays.asList(dfu));

        String micModel[] = {"Sabine SMIC", "Sabine SOLO", "小米K歌", "漫步者美音W800K", "Edifier Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1"};
        // Feature key 16; keys 100, 101 and 26 below get their own lists in the same way.
        supportedModels.put(16, Arrays.asList(micModel));

        String configModel[] = {"Sabine SOLO", "小米K歌", "漫步者美音W800K", "Edifier Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1"};
        supportedModels.put(100, Arrays.asList(configModel));

        String configXiaoMi[] = {"Sabine SOLO", "小米K歌", "漫步者美音W800K", "Edifier Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1"};
        supportedModels.put(101, Arrays.asList(configXiaoMi));

        String configPowerOff[] = {"Sabine SOLO", "小米K歌", "漫步者美音W800K", "Edifier Karaoke W800K", "AudioWow", "OnyxGO", "AudioWow B2", "AudioWow S1"};
        supportedModels.put(26, Arrays.asList(configPowerOff));



        // Lookups only test membership, so a name that appears twice here behaves the same as a
        // name listed once.
        String devices[] = {
                "Sabine ALAYA",
                "Sabine ALAYA Pro",
                "Sabine SMIC",
                "Sabine SOLO",
                "小米K歌",
                "Edifier Karaoke W800K",
                "漫步者美音W800K",
                "AudioWow",
                "OnyxGO",
                "ARENA",
                "SmartMikeSilver",
                "Hohem SmartMic",
                "AudioWow B2",
                "OnyxGO",
                "SmarterMike+",
                "AudioWow S1",
                "SmartMike Classic"

        };
        supportedDevices.addAll(Arrays.asList(devices));


    }

    public static DeviceSupport getInstance() {
        return instance;
    }

    /**
     * set device name
     */
    public void setDeviceName(String deviceName, int index) {
        // Overwrites any earlier name in that slot; later checks on the slot use the newest name.
        deviceNames[index] = deviceName;
    }

    /**
     * Returns true to reject. A slot that was never named holds null, which no list contains, so
     * it is rejected.
     */
    protected boolean rejectIfDfuUnsupported(int id) {
        if (dfuModels != null && !dfuModels.isEmpty()) {
            if (!dfuModels.contains(deviceNames[id])) {
                LogUtils.debug("the device does not support DfuUpgrade !");
                return true;
            }
        }
        return false;
    }

    /**
     * @return true - not supported ; false - supported or not restricted
     */
    protected boolean rejectIfUnsupported(int key, int id) {
        if (supportedModels != null && !supportedModels.isEmpty()) {
            if (supportedModels.containsKey(key)) {
                if (!supportedModels.get(key).contains(deviceNames[id])) {
                    LogUtils.debug("the device does not support !");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain membership test, the reverse sense of the reject methods: true means listed. A slot
     * with no name gives false.
     */
    public boolean isDeviceListed(int id) {
        if (supportedDevices != null && !supportedDevices.isEmpty()) {
            return supportedDevices.contains(deviceNames[id]);
        }
        return false;

    }


}
