package standin;

/**
 * Stand-in for the device SDK's licence server (a remote service that can't be had here): it
 * refuses every licence.
 */
public final class LicenseServer {

    public static boolean verify(String appKey, String appSecret, String serialNumber, String machineCode) {
        return false;
    }
}
