package com.malinskiy.android.xkcd.util;

import android.content.Context;
import android.database.Cursor;

import com.malinskiy.android.xkcd.provider.ComicCursorUtils;

import java.text.DateFormat;
import java.util.Calendar;

public class DateUtils {

    public static String getDateString(Context context, Cursor cursor) {

        Calendar instance = Calendar.getInstance();
        // The stored month counts from 1, as the API gives it, and Calendar's from 0. Time-of-day
        // stays at the current time.
        instance.set(ComicCursorUtils.getYear(cursor),
                     ComicCursorUtils.getMonth(cursor) - 1,
                     ComicCursorUtils.getDay(cursor));

        // Uses the device's locale and date format settings.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        return dateFormat.format(instance.getTime());
    }

}
