/*
 * Integer error codes grouped by area into nested holders; as compile-time constants they are read
 * as ErrorCodes.RecordErrorCodes.RECORD_START_CODE without any instance.
 */
package com.solvifen.diagnostics;

public class ErrorCodes {

    public class RecordErrorCodes {
        public static final int RECORD_START_CODE = 120101;
        public static final int RECORD_PAUSE_CODE = 120102;
        public static final int RECORD_STOP_CODE = 120103;
        public static final int DEVICE_ERROR_CODE = 130101;
    }

    public class BluetoothErrorCodes {
        public static final int BLUETOOTH_CONNECT_CODE = 100601;
        public static final int BLUETOOTH_TIMEOUT_CODE = 100603;
    }
}
