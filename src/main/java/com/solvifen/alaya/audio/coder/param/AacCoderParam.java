package com.solvifen.alaya.audio.coder.param;

/**
 * The parameters handed to the native FDK-AAC coder; the Java side reads none of them.
 */
public class AacCoderParam {
}
