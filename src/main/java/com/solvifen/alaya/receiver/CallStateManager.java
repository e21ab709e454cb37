/*
 * Tracks telephone call state in a single shared instance that registers a PhoneStateListener with
 * TelephonyManager once startListening is called. Each state change from the system is first
 * forwarded to the service listener, then written to the public callState and inCall fields.
 * updateCallState can poll the current state into callState, but only between startListening and
 * stopListening, while the manager reference is held.
 */
package com.solvifen.alaya.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateManager {
    /**
     * Created on the first getInstance call and returned to every caller after that.
     */
    private static CallStateManager instance;

    public static CallStateManager getInstance() {
        if (instance == null) {
            instance = new CallStateManager();
        }
        return instance;
    }

    /**
     * The listener sets this to RINGING on ring, and to OFFHOOK only when no ring came first; it
     * is not reset on IDLE, so only updateCallState brings it back.
     */
    public int callState = TelephonyManager.CALL_STATE_IDLE;
    public boolean inCall = false;
    /**
     * True from RINGING until the next IDLE, so OFFHOOK can tell an answered incoming call from
     * one that started without ringing.
     */
    private boolean rang = false;

    private TelephonyManager telephonyManager;
    private CallStateListener serviceListener;

    public void startListening(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE limits callbacks to onCallStateChanged.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // 显式更新一次通话状态
    public void updateCallState() {
        if (telephonyManager != null) {
            // Stays unchanged before startListening, because the manager is still null then.
            callState = telephonyManager.getCallState();
        }
    }

    public void setServiceListener(CallStateListener listener) {
        this.serviceListener = listener;
    }

    private CallStateListener phoneListener;

    public void setPhoneListener(CallStateListener listener) {
        this.phoneListener = listener;
    }

    public void stopListening() {
        // Unregisters the listener and drops the manager reference, after which updateCallState
        // no longer refreshes callState.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Each branch calls serviceListener before updating the fields, so the callback still
            // sees the previous callState and inCall.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // 通话结束 ,或未通话.
                    if (serviceListener != null) {
                        serviceListener.onIdle();
                    }
                    // On IDLE both flags clear, but callState keeps its last value.
                    rang = false;
                    inCall = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // 正在响铃
                    if (serviceListener != null) {
                        serviceListener.onRinging();
                    }
                    callState = state;
                    rang = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 正在通话
                    if (serviceListener != null) {
                        serviceListener.onOffhook();
                    }
                    // Example: ring then answer leaves callState at RINGING with inCall true,
                    // while a call that goes straight to OFFHOOK sets callState to OFFHOOK.
                    if (!rang) {
                        callState = state;
                    }
                    inCall = true;
                    break;
            }
        }
    };

    public interface CallStateListener {
        void onOffhook();

        void onIdle();

        void onRinging();
    }
}
