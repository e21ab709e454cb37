/*
 * Compile-time constants marking a release, non-debug build with this application ID.
 */
package com.torbelio.record;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torbelio.record";
    public static final String BUILD_TYPE = "release";
}
