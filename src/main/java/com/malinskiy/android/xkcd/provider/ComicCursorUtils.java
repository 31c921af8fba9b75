/*
 * Reads comic values from the row a cursor is positioned on, either as single values or as a whole
 * Comic. Each getter looks its column up by the provider's column name, so the query must include
 * that column. The helpers never move the cursor, so the caller chooses the row and owns the
 * cursor.
 */
package com.malinskiy.android.xkcd.provider;

import android.database.Cursor;

import com.malinskiy.android.xkcd.model.Comic;

public class ComicCursorUtils {

    /**
     * Fills every Comic field except link, which stays null because no getter for it is used here.
     */
    public static Comic from(Cursor cursor) {
        Comic comic = new Comic();

        comic.num = getNum(cursor);
        comic.day = getDay(cursor);
        comic.month = getMonth(cursor);
        comic.year = getYear(cursor);
        comic.title = getTitle(cursor);
        comic.alt = getAlt(cursor);
        comic.img = getImage(cursor);
        comic.height = getHeight(cursor);
        comic.width = getWidth(cursor);
        comic.isFavourite = isFavourite(cursor);
        comic.isRead = isRead(cursor);

        return comic;
    }

    /**
     * The row id column holds the comic number that Comic.toContentValues stores as KEY_ID, so
     * this is the comic's number.
     */
    public static int getNum(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.KEY_ID);
    }

    public static int getWidth(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.WIDTH);
    }

    public static int getHeight(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.HEIGHT);
    }

    public static int getDay(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.DAY);
    }

    public static int getMonth(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.MONTH);
    }

    public static int getYear(Cursor cursor) {
        return getInteger(cursor, ComicProvider.Comic.YEAR);
    }

    public static String getTitle(Cursor cursor) {
        return getString(cursor, ComicProvider.Comic.TITLE);
    }

    public static String getAlt(Cursor cursor) {
        return getString(cursor, ComicProvider.Comic.ALT);
    }

    public static String getImage(Cursor cursor) {
        return getString(cursor, ComicProvider.Comic.IMG);
    }

    public static boolean isRead(Cursor cursor) {
        return getBoolean(cursor, ComicProvider.Comic.IS_READ);
    }

    public static boolean isFavourite(Cursor cursor) {
        return getBoolean(cursor, ComicProvider.Comic.IS_FAVOURITE);
    }

    /**
     * Flags are stored as integers. Only 1 maps to true, and 0 or any other value gives false.
     */
    private static boolean getBoolean(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        int value = cursor.getInt(columnIndex);
        return (value == 1);
    }

    private static int getInteger(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        return cursor.getInt(columnIndex);
    }

    /**
     * A NULL column value comes back as null, as with the nullable link column.
     */
    private static String getString(Cursor cursor, String key) {
        int columnIndex = cursor.getColumnIndex(key);
        return cursor.getString(columnIndex);
    }

}
