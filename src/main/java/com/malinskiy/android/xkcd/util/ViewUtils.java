package com.malinskiy.android.xkcd.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {
    /**
     * setBackgroundDrawable is deprecated from API 16 but still works there.
     */
    @TargetApi(16)
    public static void setBackground(View view, Drawable drawable) {
        //noinspection deprecation
        view.setBackgroundDrawable(drawable);
    }
}
