/*
 * Checks the comic provider through the content resolver. Inserts and updates notify an observer
 * registered on an open cursor, and queries honour their selection. A comic number is stored only
 * once, and a row without a title is never stored.
 */
package com.malinskiy.android.xkcd.provider;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;

import com.malinskiy.android.xkcd.AppHarness;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ComicProviderTest extends AppHarness {

    @Test
    public void insertQueryAndUpdateNotifyOpenCursors() {
        store(1, "Barrel", "Don't we all", false, false);
        Cursor cursor = app.getContentResolver().query(COMICS, null, null, null, null);
        final AtomicInteger changes = new AtomicInteger();
        // The observer is registered after the first insert, so only the later insert and the
        // update can count.
        cursor.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });

        store(2, "Petit Trees", "Petit", false, false);
        ContentValues read = new ContentValues();
        read.put(ComicProvider.Comic.IS_READ, 1);
        // The selection matches _id 1 alone, so exactly one row is updated.
        assertEquals(1, app.getContentResolver().update(COMICS, read, "_id = ?", new String[]{"1"}));
        // Pending main-looper work runs first, so every posted notification arrives before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Two changes: the insert of comic 2 and the read update of comic 1.
        assertEquals(2, changes.get());
        assertEquals(Arrays.asList(1, 2), stored(null));
        assertEquals(Arrays.asList(1), stored("is_read = 1"));
        cursor.close();
    }

    @Test
    public void oneRowPerNumberAndNoRowWithoutTitle() {
        store(1, "Barrel", "Don't we all", false, false);
        ContentValues again = new ContentValues();
        again.put(ComicProvider.Comic.KEY_ID, 1);
        again.put(ComicProvider.Comic.TITLE, "Barrel again");
        // A second insert with number 1 returns null instead of a URI and leaves the first row as
        // it was.
        assertNull(app.getContentResolver().insert(COMICS, again));

        // This stores comic 2 with a null title. The final list shows that no row was kept for it.
        store(2, null, "no title", false, false);

        assertEquals(Arrays.asList(1), stored(null));
    }
}
