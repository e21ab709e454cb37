/*
 * Callback for the device's own setting reports (PacketInfo) and its command acknowledgements
 * (PacketResult), each with an index; DeviceCommandImpl stores it through onDeviceInfo.
 */
package com.solvifen.swiss.core.listener;

import com.solvifen.swiss.core.data.PacketInfo;
import com.solvifen.swiss.core.data.PacketResult;

public interface PacketListener {
    void onPacketInfo(PacketInfo info, int index);

    void onPacketResult(PacketResult result, int index);
}
