/*
 * Static view helpers: one sets a view's background with the older setBackgroundDrawable call, and
 * the other shows an error message as a snackbar on an activity.
 */
package com.malinskiy.android.xkcd.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.malinskiy.android.xkcd.R;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

public class ViewUtils {
    @TargetApi(16)
    public static void setBackground(View view, Drawable drawable) {
        //noinspection deprecation
        view.setBackgroundDrawable(drawable);
    }

    /**
     * Shows the message in a red snackbar with a close action.
     */
    public static void showError(Activity activity, String message) {
        // The snackbar is built with the application context but shown on the given activity;
        // MULTI_LINE gives long messages room for more than one line.
        Snackbar.with(activity.getApplicationContext())
                .type(SnackbarType.MULTI_LINE)
                .text(message)
                .actionLabel(R.string.close)
                .color(Color.RED)
                .show(activity);
    }
}
