/*
 * Wraps a native AAC encoder or decoder held as a handle in nativePointer. One of the init methods
 * must run first and store a positive handle; encode or decode calls then pass that handle down,
 * and the matching exit call hands it back to native code.
 */
package com.solvifen.alaya.audio.coder;

import com.solvifen.alaya.audio.coder.param.AacCoderParam;

public class FdkAacCoder {
	static {
		System.loadLibrary("jni-fdkaaccoder");
	}
	/**
	 * One handle serves either role; calling an init method replaces whatever handle was stored,
	 * and -1 means none yet.
	 */
	private long nativePointer = -1;
	
	public int decoder(byte[] audioData, int datasize, byte[] i16Sample, int Sample_size) {
		// Returns -1 without any native call when no positive handle is stored.
		if (nativePointer <= 0) return -1;
		return nativeDecoder(nativePointer, audioData, datasize, i16Sample, Sample_size);
	}

	public void decoderExit() {
		if (nativePointer > 0) nativeDecoderExit(nativePointer);
	}

	public int encoder(byte[] pcmData, int pcmLen, byte[] outData, int outDataLen) {
		if (nativePointer <= 0) return -1;
		return nativeEncoder(nativePointer, pcmData, pcmLen, outData, outDataLen);
	}

	public void encoderExit() {
		if (nativePointer > 0) nativeEncoderExit(nativePointer);
	}

	public int initAACDecoder() {
		nativePointer = nativeInitAACDecoder();
		if (nativePointer > 0) return 1;
		else return -1;
	}


	public int initAACEncoder(int inputSamples, int aotType, int brate, int nChans, AacCoderParam param) {
		nativePointer = nativeInitAACEncoder(inputSamples, aotType, brate, nChans, param);
		if (nativePointer > 0) return 1;
		else return -1;
	}


	public native long nativeInitAACEncoder(int inputSamples, int aotType, int brate, int nChans, AacCoderParam param);
	public native int nativeEncoder(long nativePointer, byte[] pcmData, int pcmLen, byte[] outData, int outDataLen);
	public native void nativeEncoderExit(long nativePointer);


	public native long nativeInitAACDecoder();

	public native int nativeDecoder(long nativePointer, byte[] audioData, int datasize, byte[] outData, int outDataLen);

	public native void nativeDecoderExit(long nativePointer);


}
