/*
 * Holds one permission name as a compile-time string constant for other code to reference.
 */
package com.malinskiy.android.xkcd;

public final class Manifest {
    public static final class permission {
        public static final String SYNC_ADAPTER="com.malinskiy.android.xkcd.permission.SYNC_ADAPTER";
    }
}
