/*
 * Holds one comic's values as public fields and turns them into a ContentValues row keyed by the
 * provider's column names, with num as the row id.
 */
package com.malinskiy.android.xkcd.model;

import android.content.ContentValues;

import com.malinskiy.android.xkcd.provider.ComicProvider;

public class Comic {

    public int num;

    public int day;

    public int month;

    public int year;

    public String title;

    public String alt;

    public String img;

    public String link;

    public int width;

    public int height;

    public boolean isRead;

    public boolean isFavourite;

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues(9);

        cv.put(ComicProvider.Comic.KEY_ID, num);
        cv.put(ComicProvider.Comic.DAY, day);
        cv.put(ComicProvider.Comic.MONTH, month);
        cv.put(ComicProvider.Comic.YEAR, year);
        cv.put(ComicProvider.Comic.TITLE, title);
        cv.put(ComicProvider.Comic.ALT, alt);
        cv.put(ComicProvider.Comic.IMG, img);
        cv.put(ComicProvider.Comic.LINK, link);
        cv.put(ComicProvider.Comic.WIDTH, width);
        cv.put(ComicProvider.Comic.HEIGHT, height);
        // The read and favourite flags are written as false rather than from isRead and
        // isFavourite, so every row built here starts unread and not favourite.
        cv.put(ComicProvider.Comic.IS_READ, false);
        cv.put(ComicProvider.Comic.IS_FAVOURITE, false);

        return cv;
    }

}
