/*
 * Release-build constants for the application: debugging off, plus its package id, flavor, version
 * code and version name.
 */
package com.solvifen.audiowow;

public final class AppInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mackie.onyxgo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Market";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.3.1";
}
