/*
 * Null checks, one for a single object and one that fails as soon as any argument is null.
 */
package com.solvifen.swiss.sdk.common.util;

public class NullGuard {

    public static boolean isNonNull(Object object) {
        return object != null;
    }

    /**
     * True when every argument is non-null.
     */
    public static boolean check(Object... objects) {
        // An empty argument list never enters the loop and so returns true.
        for (Object object : objects) {
            if (object == null) {
                return false;
            }
        }
        return true;
    }
}
