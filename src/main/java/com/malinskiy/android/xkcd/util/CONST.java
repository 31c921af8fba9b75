/*
 * Shared constants: three SKU identifier strings and a default cache size.
 */
package com.malinskiy.android.xkcd.util;

public class CONST {
    public static final String SKU_DONATE_1 = "com.malinskiy.android.xkcd.donate_1";
    public static final String SKU_DONATE_5 = "com.malinskiy.android.xkcd.donate_5";
    public static final String SKU_DONATE_10 = "com.malinskiy.android.xkcd.donate_10";

    /**
     * A decimal product, 50,000,000, not 50 × 1024 × 1024.
     */
    public static final int DEFAULT_CACHE_SIZE = 50 * 1000 * 1000;
}
