/*
 * Drives GridActivity_ under Robolectric and checks what the comic grid shows, using the harness
 * helpers and the shared server. serveComics fills that server once, before any test, with comics
 * 1 to 5. Each test builds the activity and then uses SyncManagerShadow to run the sync the app
 * requested. It then pumps the main looper until the wanted cards or message appear, so the
 * assertions only run once loading has settled. The expected cards are strings of the form "number
 * title".
 */
package com.malinskiy.android.xkcd.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.host.SyncManagerShadow;
import com.malinskiy.android.xkcd.provider.ComicProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GridActivityTest extends AppHarness {

    @BeforeClass
    public static void serveComics() {
        // This runs once for the whole class, so every test sees the same five comics. Each
        // comic's day equals its number, so comic 5 is the newest, and all five images are 400 by
        // 300.
        for (int num = 1; num <= 5; num++) {
            server.add(num, "Comic " + num, "Alt " + num, 2026, 12, num, 400, 300);
        }
    }

    @Test
    public void startSyncsAndShowsComicsNewestFirst() throws Exception {
        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        // runRequestedSync returns null at once if the activity requested no sync; otherwise it
        // blocks until the sync adapter reports that it has finished.
        SyncManagerShadow.runRequestedSync();
        // Both conditions are polled in 10 ms steps of looper time. If they don't hold within 20
        // seconds, runUntil throws an AssertionError and the test fails.
        SyncManagerShadow.runUntil(() -> loaded(activity) && cards(activity).size() == 5);

        // The numbers run 5 down to 1, so the highest number comes first in the grid.
        assertEquals(Arrays.asList("5 Comic 5", "4 Comic 4", "3 Comic 3", "2 Comic 2", "1 Comic 1"), cards(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.nothing_found).getVisibility());
    }

    @Test
    public void offlineShowsNothingFoundAndRefreshShowsNoConnection() throws Exception {
        goOffline();
        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        // No runRequestedSync is called here, so only the loading state is awaited before the
        // empty view is checked.
        SyncManagerShadow.runUntil(() -> loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_found).getVisibility());

        // Refresh while offline must show the no_connection text somewhere in the window, which
        // the next line waits for.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        SyncManagerShadow.runUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_connection)));
        // The refused refresh must not leave a sync marked active for the test account and the
        // comic authority.
        assertFalse(ContentResolver.isSyncActive(SyncManagerShadow.ACCOUNT, ComicProvider.AUTHORITY));
    }

    @Test
    public void rowWithoutStoredImageSizeStillShows() throws Exception {
        goOffline();
        store(6, "Sizeless", "Alt 6", false, false);
        ContentValues noSize = new ContentValues();
        noSize.put(ComicProvider.Comic.WIDTH, 0);
        noSize.put(ComicProvider.Comic.HEIGHT, 0);
        // The null selection zeros WIDTH and HEIGHT on every row under COMICS. The next assertion
        // expects that to be just comic 6.
        app.getContentResolver().update(COMICS, noSize, null, null);

        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        SyncManagerShadow.runUntil(() -> loaded(activity) && cards(activity).size() == 1);
        assertEquals(Arrays.asList("6 Sizeless"), cards(activity));
    }

    @Test
    public void pausedGridStopsListeningToSyncs() {
        goOffline();
        // The count is taken from the shadow's static map, which outlives a single activity.
        // Comparing against this starting value, rather than against 0, keeps the test independent
        // of listeners left by other code.
        int before = SyncManagerShadow.listenerCount();
        ActivityController<GridActivity_> grid = Robolectric.buildActivity(GridActivity_.class).setup();
        // After setup the grid is resumed. It is then paused, resumed and paused again, and must
        // end with no listener of its own, so each pause has to remove what the preceding resume
        // added.
        grid.pause().resume().pause();
        assertEquals(before, SyncManagerShadow.listenerCount());
        grid.resume();
        // A resumed grid holds exactly one status listener.
        assertEquals(before + 1, SyncManagerShadow.listenerCount());
    }
}
