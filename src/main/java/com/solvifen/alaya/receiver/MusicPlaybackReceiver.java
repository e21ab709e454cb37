/*
 * A single shared instance subscribes one broadcast receiver to four com.android.music actions.
 * register uses the context passed to it, and unregister detaches the receiver through that same
 * context. The receiver reads the artist, album, track, playing, duration and position extras from
 * each broadcast into local values.
 */
package com.solvifen.alaya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 音乐播放接收信息
 */

public class MusicPlaybackReceiver {
	private static MusicPlaybackReceiver instance;

	public static MusicPlaybackReceiver getInstance() {
		if (instance == null) {
			instance = new MusicPlaybackReceiver();
		}
		return instance;
	}

	/**
	 * Kept so that unregister uses the same context that registered the receiver. It is cleared
	 * afterwards, so a second unregister does nothing.
	 */
	private Context context;
	private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String artist = intent.getStringExtra("artist"); // 艺术家名字
			String album = intent.getStringExtra("album"); // 专辑名
			String track = intent.getStringExtra("track"); // 音轨
			boolean playing = intent.getBooleanExtra("playing", false); // 是否正在播放
			// When the extras are missing, duration defaults to 3000 and position to 1000.
			long duration = intent.getLongExtra("duration", 3000); // 长度
			long position = intent.getLongExtra("position", 1000); // 位置
		}
	};

	public void register(Context context) {
		this.context = context;
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.android.music.metachanged");
		iF.addAction("com.android.music.queuechanged");
		iF.addAction("com.android.music.playbackcomplete");
		iF.addAction("com.android.music.playstatechanged");
		this.context.registerReceiver(musicReceiver, iF);
	}

	public void unregister() {
		// musicReceiver is assigned when the field is created, so only the context check decides
		// whether unregistering happens.
		if (musicReceiver != null && context != null) {
			context.unregisterReceiver(musicReceiver);
			context = null;
		}
	}
}
