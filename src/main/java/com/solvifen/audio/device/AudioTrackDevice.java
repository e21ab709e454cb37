/*
 * Plays 16-bit PCM through a streaming Android AudioTrack. initTrack builds and starts the track,
 * sizing two buffers from the platform minimum. writePcm stages incoming bytes in a direct
 * ByteBuffer and feeds the track in whole pcmBuffer-sized chunks. pcmLength counts the bytes
 * handed to the track, and getDurationMs turns that count into time. release frees everything so
 * initTrack can build a new track.
 */
package com.solvifen.audio.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.solvifen.util.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioTrackDevice {
	private AudioTrack track;
	private int encoding = AudioFormat.ENCODING_PCM_16BIT;
	private int channelConfig;
	/**
	 * Counts only bytes written to the track in full chunks; bytes still staged in byteBuffer are
	 * not included.
	 */
	private double pcmLength;
	/**
	 * PCM缓冲区
	 */
	private byte[] pcmBuffer;
	/**
	 * ByteBuffer
	 */
	private ByteBuffer byteBuffer;
	
	public void addPcmLength(double pcmdataLen) {
		pcmLength += pcmdataLen;
		setPcmLength(pcmLength);
	}
	
	public double getDurationMs() {
		if (track != null) {
			int channelCount = track.getChannelCount();
			int sampleSizeInBits = 16;
			int sampleRate = track.getSampleRate();
			// Bytes divided by channels, by 2 bytes per sample and by the rate gives seconds;
			// 192000 bytes of stereo at 48000 Hz is 192000/2/2/48000 = 1 s, returned as 1000 ms.
			double durationS = getPcmLength() / channelCount / (sampleSizeInBits / 8.0) / sampleRate;
			return durationS * 1000;
		}
		return 0;
	}

	public double getPcmLength() {
		return pcmLength;
	}

	/**
	 * 初始化Track
	 * @param channelCount	声道数（1：单声道、2：立体声）
	 * @param sampleRate	音频采样率
	 */
	public int initTrack(int channelCount, int sampleRate) {
		// Stays -1 when a track already exists, so a repeated call changes nothing and returns -1.
		int audioMinBufferSize = -1;
		if (track == null) {
			if (channelCount == 1) {
				channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			} else if (channelCount == 2) {
				channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			}
			audioMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
			// 播放缓冲大小 = PCM缓冲大小 * 2
			int audioStreamBufferSize = audioMinBufferSize * 2;
			// 初始化Track 
			track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, audioStreamBufferSize, AudioTrack.MODE_STREAM);
			// 初始化PCM缓冲区
			pcmBuffer = new byte[audioMinBufferSize];
			// 初始化ByteBuffer
			byteBuffer = ByteBuffer.allocateDirect(audioStreamBufferSize);
			LogUtils.error("AudioTrackDevice", "audioMinBufferSize = " + audioMinBufferSize);
			track.play();
		}
		return audioMinBufferSize;
	}

	public void setPcmLength(double pcmDatalen) {
		pcmLength = pcmDatalen;
	}

	/**
	 * 播放PCM。将数据放入缓冲区，每次取出pcmBuffer长度的数据写入Track，直到剩余数据不足以填满pcmBuffer。
	 * @param pcmBytes	PCM数据
	 * @throws Exception
	 */
	public int writePcm(byte[] pcmBytes) throws Exception {
		int writeLength = -1;
		// pcmBuffer is the minimum size and byteBuffer twice that, so a drain always leaves under
		// one chunk and room for more. With 4000/8000, 10000 bytes go in as 8000 (two chunks
		// written) then 2000, which stays staged for the next call. The result is the last
		// track.write value, or -1 if no full chunk was written.
		if (pcmBytes.length > 0 && track != null && byteBuffer != null && pcmBuffer != null) {
			int offset = 0;
			while (offset < pcmBytes.length) {
				int putLength = Math.min(byteBuffer.remaining(), pcmBytes.length - offset);
				// 将数据填入byteBuffer
				byteBuffer.put(pcmBytes, offset, putLength);
				offset += putLength;
				byteBuffer.flip(); // 反转一下，后续read当前缓冲区内可读数据
				while ((byteBuffer.remaining() / pcmBuffer.length) > 0) {
					// remaining则表示byteBuffer当前缓冲区内可读数据 / pcmBuffer长度，即byteBuffer当前缓冲区长度 >= pcmBuffer长度时，往下执行
					byteBuffer.get(pcmBuffer);
					// 播放
					writeLength = track.write(pcmBuffer, 0, pcmBuffer.length);
					addPcmLength(pcmBuffer.length);
				}
				// 清除byteBuffer中的读过的数据
				byteBuffer.compact();
			}
			return writeLength;
		}
		return writeLength;
	}

	public void release() throws IOException {
		if (track != null) {
			track.flush();
			track.release();
			track = null;
		}
		if (byteBuffer != null) {
			byteBuffer.clear();
			byteBuffer = null;
		}
		if (pcmBuffer != null) {
			pcmBuffer = null;
		}
		// Zeroing the count here restarts getDurationMs for the next track.
		pcmLength = 0;
		setPcmLength(pcmLength);
	}
}
