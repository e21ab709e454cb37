/*
 * Keeps the headset-plugged flag in RecordManager in step with the wired headset. The constructor
 * seeds the flag from AudioManager, and onReceive updates it from the "state" extra of each
 * broadcast. releaseHeadsetAudio switches to communication mode and turns off Bluetooth SCO and
 * the speakerphone, but only while a wired headset is on.
 */
package com.solvifen.alaya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solvifen.audio.device.RecordManager;

/**
 * 耳机监听
 */

public class HeadsetReceiver extends BroadcastReceiver {
	private AudioManager audioManager;

	public HeadsetReceiver(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Seeding here makes the flag correct before the first broadcast arrives.
		RecordManager.getInstance().setHeadsetPlugged(audioManager.isWiredHeadsetOn());
	}

	public void releaseHeadsetAudio() {
		// 耳机音频释放
		if (null != audioManager && audioManager.isWiredHeadsetOn()) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.stopBluetoothSco();
			audioManager.setBluetoothScoOn(false);
			audioManager.setSpeakerphoneOn(false);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")) {
			// A state of 0 means unplugged and 1 means plugged. Any other value, or an intent
			// without the extra, leaves the flag unchanged.
			if (intent.getIntExtra("state", 0) == 0) {
				// 耳机没有插上
				RecordManager.getInstance().setHeadsetPlugged(false);
			} else if (intent.getIntExtra("state", 0) == 1) {
				// 插上耳机
				RecordManager.getInstance().setHeadsetPlugged(true);
			}
		}

	}
}
