/*
 * Checks the comic pager over five comics stored in advance, run offline. Tapping a grid card
 * opens the pager on that comic with its title, alt and date. Paging marks the comics left behind
 * as read, and the favourite action toggles both the flag and the menu title. Comics changed while
 * viewing a filtered list stay in that list. The open helpers start the activity and wait until
 * the adapter has its cursor and the current page holds the expected id. The last test checks, on
 * a plain cursor, how the adapter maps ids to indexes and back.
 */
package com.malinskiy.android.xkcd.ui;

import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.adapter.ComicDetailsAdapter;
import com.malinskiy.android.xkcd.ui.presenter.impl.ComicViewPresenterImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.malinskiy.android.xkcd.host.SyncManagerShadow.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComicActivityTest extends AppHarness {

    @BeforeClass
    public static void serveImages() {
        // These comics are served so that the card images in the tap test can load.
        for (int num = 1; num <= 5; num++) {
            server.add(num, "Comic " + num, "Alt " + num, 2026, 12, 16, 400, 300);
        }
    }

    @Before
    public void storeComics() {
        // This runs before storeComics adds rows, so no sync work is expected to change the five
        // comics during a test.
        goOffline();
        for (int num = 1; num <= 5; num++) {
            store(num, "Comic " + num, "Alt " + num, false, false);
        }
    }

    private ComicActivity open(Intent intent, int comicId) throws Exception {
        ComicActivity comic = Robolectric.buildActivity(ComicActivity_.class, intent).setup().get();
        // The page can show before the cursor arrives, so both conditions are polled together.
        runUntil(() -> comic.adapter.isCursorSet() && comic.adapter.getIdFor(comic.viewPager.getCurrentItem()) == comicId);
        return comic;
    }

    private ComicActivity open(String selection, int comicId, int comicPosition) throws Exception {
        // In descending order comic 5 sits at index 0, which puts comic 3 at position 2 and comic
        // 2 at position 3.
        return open(ComicActivity_.intent(app).selection(selection).sortOrder("_id desc")
                .comicId(comicId).comicPosition(comicPosition).get(), comicId);
    }

    @Test
    public void tapOnCardOpensThePagerOnThatComic() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity_.class).setup().get();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recyclerView);
        // The test waits until all five cards exist and the third card's image has decoded, so the
        // grid has settled before the tap.
        runUntil(() -> loaded(grid) && cards(grid).size() == 5 && ((ImageView) recycler
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // Position 2 is comic 3, as the open call below expects.
        tap(recycler, 2);

        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(ComicActivity_.class.getName(), intent.getComponent().getClassName());
        // The grid leaves a static cache for the pager. The pager clears it once it has opened.
        assertNotNull(GridActivity.sComicCache);
        ComicActivity comic = open(intent, 3);

        assertNull(GridActivity.sComicCache);
        assertTrue(shows(comic.tabs, "Comic 3"));
        assertTrue(shows(comic.viewPager, "Alt 3"));
        assertTrue(shows(comic.viewPager, android.text.format.DateFormat.getDateFormat(comic)
                .format(new GregorianCalendar(2026, Calendar.DECEMBER, 16).getTime())));
    }

    @Test
    public void comicsLeftBehindAreMarkedRead() throws Exception {
        ComicActivity comic = open("", 3, 2);
        // Moving to position 3, which is comic 2, marks comic 3 as read because it was the page
        // left behind.
        comic.viewPager.setCurrentItem(3);
        runUntil(() -> stored("is_read = 1").equals(Arrays.asList(3)));

        // Leaving with back also marks comic 2, the page still shown, as read.
        comic.onBackPressed();
        runUntil(() -> stored("is_read = 1").equals(Arrays.asList(2, 3)));
    }

    @Test
    public void favouriteActionFlipsTheComic() throws Exception {
        ComicActivity comic = open("", 2, 3);
        shadowOf(comic).clickMenuItem(R.id.action_favourite);
        // The test waits for both the stored flag and the menu title, because they update
        // separately.
        runUntil(() -> stored("is_favourite = 1").equals(Arrays.asList(2))
                && comic.getString(R.string.action_remove_favourite).equals(comic.favouriteOptionsItem.getTitle()));

        shadowOf(comic).clickMenuItem(R.id.action_favourite);
        runUntil(() -> stored("is_favourite = 1").isEmpty()
                && comic.getString(R.string.action_favourite).equals(comic.favouriteOptionsItem.getTitle()));
    }

    @Test
    public void changedComicsStayInAFilteredList() throws Exception {
        // The list is filtered to unread comics and starts on comic 3, at position 2.
        ComicActivity comic = open("is_read = 0", 3, 2);
        comic.viewPager.setCurrentItem(3);
        runUntil(() -> stored("is_read = 1").equals(Arrays.asList(3)));
        shadowOf(comic).clickMenuItem(R.id.action_favourite);
        runUntil(() -> stored("is_favourite = 1").equals(Arrays.asList(2)));

        ComicViewPresenterImpl presenter = (ComicViewPresenterImpl) comic.presenter;
        Bundle args = new Bundle();
        args.putString("KEY_SELECTION", "is_read = 0");
        // Comics changed during the visit are added to the filter in the order they changed, 3
        // read and then 2 favourited, so they stay in the list after they stop matching it.
        assertEquals("is_read = 0 or _id in (3, 2)", ((CursorLoader) presenter.onCreateLoader(1, args)).getSelection());
        args.putString("KEY_SELECTION", "");
        // An empty selection stays empty, with no ids appended.
        assertEquals("", ((CursorLoader) presenter.onCreateLoader(1, args)).getSelection());
        // All five comics remain, and comic 3 is still at index 2.
        runUntil(() -> comic.adapter.getCount() == 5 && comic.adapter.getIndexFor(3, 0) == 2);
    }

    @Test
    public void indexAndIdLookups() {
        // Ids run from 20 down to 1, so index i holds id 20 - i.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (int num = 20; num > 0; num--) {
            cursor.addRow(new Object[]{num});
        }
        ComicDetailsAdapter adapter = new ComicDetailsAdapter(app, null);
        // Without a cursor, both lookups return -1.
        assertEquals(-1, adapter.getIndexFor(20, 0));
        assertEquals(-1, adapter.getIdFor(0));
        adapter.swapCursor(cursor);

        // getIndexFor takes an id and a starting index. Id 15 is at 20 - 15 = 5, and ids on either
        // side of the start are also found: 11 at 9, 19 at 1, 2 at 18.
        assertEquals(5, adapter.getIndexFor(15, 5));
        assertEquals(9, adapter.getIndexFor(11, 5));
        assertEquals(1, adapter.getIndexFor(19, 5));
        assertEquals(18, adapter.getIndexFor(2, 5));
        // A start of 40, past the 20 rows, still finds id 20 at index 0.
        assertEquals(0, adapter.getIndexFor(20, 40));
        // An id that is not in the cursor gives -1.
        assertEquals(-1, adapter.getIndexFor(21, 5));
        assertEquals(20, adapter.getIdFor(0));
        assertEquals(1, adapter.getIdFor(19));
        // Index 20 is one past the last row, so the lookup gives -1.
        assertEquals(-1, adapter.getIdFor(20));
    }
}
