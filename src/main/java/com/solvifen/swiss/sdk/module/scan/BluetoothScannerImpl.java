/*
 * Turns system Bluetooth broadcasts and a one-time headset profile query into callbacks on the
 * main thread. start registers a receiver for headset connection changes and adapter state, then,
 * if the adapter is on, asks the headset proxy which devices are already connected; stop
 * unregisters. Every result passes through report, which posts it to the main looper, so the
 * callback set when the post runs is the one that hears it.
 */
package com.solvifen.swiss.sdk.module.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.solvifen.swiss.sdk.SDKHelper;

/**
 * Watches the headset profile: each headset that connects or disconnects is reported, and so is
 * each one already connected when the scanner starts.
 */
public class BluetoothScannerImpl implements BluetoothScanner {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanCallback callback;
    /**
     * Non-null only while the receiver is registered; this is what lets start and stop each act
     * once.
     */
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Only the off state is reported; the return keeps every other adapter state from
                // being read as a headset change.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    report(false, null);
                }
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            // Connecting and disconnecting states, and a missing extra read as -1, match neither
            // branch and are dropped.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                report(true, device);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                report(false, device);
            }
        }
    };

    @Override
    public void start() {
        if (context != null) {
            return;
        }
        context = SDKHelper.getContext();
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off there is no query, so no already-connected headsets are reported.
        if (adapter != null && adapter.isEnabled()) {
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    for (BluetoothDevice device : proxy.getConnectedDevices()) {
                        report(true, device);
                    }
                    // The proxy is needed only for this one snapshot, so it is closed right after
                    // the loop.
                    adapter.closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.HEADSET);
        }
    }

    @Override
    public void stop() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            // Clearing it lets a later start register again; reports already posted still run.
            context = null;
        }
    }

    @Override
    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * On the main thread, after start has returned, so a callback set after start hears it too.
     */
    private void report(boolean changed, BluetoothDevice device) {
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onScanResult(changed, device);
            }
        });
    }
}
