package com.solvifen.swiss.common.exception;

/**
 * An SDK misuse, such as a call before SwissSdk.init; code 10000 is "not initialised".
 */
public class SdkException extends RuntimeException {
    public SdkException(int code, String message) {
        super(message);
    }
}
