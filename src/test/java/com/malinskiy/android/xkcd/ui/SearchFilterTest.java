/*
 * Checks search and filtering of the grid against four stored comics, both through the menu and by
 * calling the presenter's loaders directly. storeComics runs before each test and always writes
 * the same rows. From the assertions, the first flag given to store marks a comic as read (comic
 * 1) and the second marks it as a favourite (comic 2). assertShown waits for the grid to match a
 * list of cards. select builds and runs a loader by hand, so each selection can be checked without
 * the UI.
 */
package com.malinskiy.android.xkcd.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.ui.presenter.GridViewPresenter.FILTER_MODE;
import com.malinskiy.android.xkcd.ui.presenter.impl.GridViewPresenterImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.malinskiy.android.xkcd.host.SyncManagerShadow.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchFilterTest extends AppHarness {
    /**
     * These loader ids are passed straight to onCreateLoader. Below, COMICS_LOADER ignores the
     * query text, while SEARCH_LOADER applies it.
     */
    private static final int COMICS_LOADER = 1;
    private static final int SEARCH_LOADER = 2;

    @Before
    public void storeComics() {
        goOffline();
        store(1, "Barrel", "Don't we all", true, false);
        store(2, "Petit Trees", "Petit", false, true);
        store(3, "Island", "barrel roll", false, false);
        store(4, "Landscape", "river", false, false);
    }

    /** Waits for the grid to show the cards, then checks it does. */
    private static void assertShown(GridActivity activity, String... expected) throws Exception {
        List<String> cards = Arrays.asList(expected);
        try {
            // If runUntil times out, its AssertionError is caught so that assertEquals reports the
            // expected and actual lists instead of a bare timeout message.
            runUntil(() -> loaded(activity) && cards.equals(cards(activity)));
        } catch (AssertionError timeout) {
            assertEquals(cards, cards(activity));
        }
    }

    @Test
    public void searchAndFilterFromTheMenu() throws Exception {
        GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // Passing true submits the query. "barrel" matches comic 1 by its title "Barrel" and comic
        // 3 by its alt "barrel roll", so case is ignored and alt text is searched too.
        searchView.setQuery("barrel", true);
        assertShown(activity, "3 Island", "1 Barrel");
        shadowOf(activity).clickMenuItem(R.id.filter_unread);
        // With the unread filter on top of the search, comic 1 drops out because it is stored as
        // read.
        assertShown(activity, "3 Island");

        searchView.setQuery("zzz", true);
        assertShown(activity);
        // A query that matches nothing leaves the grid empty and makes nothing_found visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_found).getVisibility());

        search.collapseActionView();
        // Once the search view is collapsed, all four comics come back, so the unread filter
        // chosen earlier no longer applies.
        assertShown(activity, "4 Landscape", "3 Island", "2 Petit Trees", "1 Barrel");
        shadowOf(activity).clickMenuItem(R.id.filter_favourites);
        assertShown(activity, "2 Petit Trees");
    }

    /**
     * Builds the loader the presenter would create for this id and these arguments, then runs its
     * query synchronously on the test thread. It returns column 0 of each row, which the expected
     * lists treat as the comic number, and closes the cursor before returning.
     */
    private List<Integer> select(GridActivity activity, int loader, String query, FILTER_MODE mode) {
        Bundle args = new Bundle();
        args.putString("query", query);
        // A null mode is stored as a null string. The assertions below show that this gives the
        // same rows as ALL.
        args.putString(GridViewPresenterImpl.KEY_FILTER_MODE, mode == null ? null : mode.name());
        CursorLoader cursorLoader = (CursorLoader) ((GridViewPresenterImpl) activity.presenter).onCreateLoader(loader, args);
        // The loader's selection must equal the selection the activity holds after onCreateLoader.
        assertEquals(cursorLoader.getSelection(), activity.selection);
        Cursor cursor = cursorLoader.loadInBackground();
        List<Integer> nums = new ArrayList<>();
        while (cursor.moveToNext()) {
            nums.add(cursor.getInt(0));
        }
        cursor.close();
        return nums;
    }

    @Test
    public void selectionForEachFilterWithAndWithoutSearch() {
        // Only create() runs, so the calls below build and run the loaders themselves rather than
        // waiting on the grid.
        GridActivity activity = Robolectric.buildActivity(GridActivity_.class).create().get();
        assertEquals(Arrays.asList(4, 3, 2, 1), select(activity, COMICS_LOADER, null, null));
        // COMICS_LOADER with ALL ignores the query: "barrel" still yields all four comics, newest
        // first.
        assertEquals(Arrays.asList(4, 3, 2, 1), select(activity, COMICS_LOADER, "barrel", FILTER_MODE.ALL));
        assertEquals(Arrays.asList(4, 3, 2), select(activity, COMICS_LOADER, null, FILTER_MODE.UNREAD));
        assertEquals(Arrays.asList(1), select(activity, COMICS_LOADER, null, FILTER_MODE.READ));
        assertEquals(Arrays.asList(2), select(activity, COMICS_LOADER, null, FILTER_MODE.FAVOURITES));

        // The search loader applies the query: "barrel" yields comics 3 and 1, as the menu test
        // showed.
        assertEquals(Arrays.asList(3, 1), select(activity, SEARCH_LOADER, "barrel", null));
        assertEquals(Arrays.asList(3), select(activity, SEARCH_LOADER, "barrel", FILTER_MODE.UNREAD));
        assertEquals(Arrays.asList(1), select(activity, SEARCH_LOADER, "barrel", FILTER_MODE.READ));
        // No comic both matches "barrel" and is a favourite, so the list is empty.
        assertEquals(Arrays.asList(), select(activity, SEARCH_LOADER, "barrel", FILTER_MODE.FAVOURITES));
        // No title or alt contains "2", yet comic 2 is found, so the search also matches the comic
        // number.
        assertEquals(Arrays.asList(2), select(activity, SEARCH_LOADER, "2", null));
        // An empty query matches every stored comic.
        assertEquals(Arrays.asList(4, 3, 2, 1), select(activity, SEARCH_LOADER, "", null));
    }

    @Test
    public void filterBeforeTheFirstLoadShowsAnError() throws Exception {
        // The activity is started and made visible but never resumed. A filter chosen before any
        // load has completed must show the unexpected_error text.
        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).create().start().visible().get();
        activity.presenter.onFilter(FILTER_MODE.UNREAD);
        runUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.unexpected_error)));
    }
}
