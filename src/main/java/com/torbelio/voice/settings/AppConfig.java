package com.torbelio.voice.settings;

/**
 * Where the app asks about updates. The server is a setting, the system property
 * "onyxgo.update.server" (by default this machine's port 8080), not a fixed address.
 */
public class AppConfig {
    public static final String UPDATE_SERVER = System.getProperty("onyxgo.update.server", "http://localhost:8080");

    public static String appUpdateUrl = UPDATE_SERVER + "/app/update";

    public static String firmwareCheckUpdateUrl = UPDATE_SERVER + "/firmware/update";
}
