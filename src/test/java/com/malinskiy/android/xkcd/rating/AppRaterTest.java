/*
 * Checks the grid's rating prompt, driven by a launch count and first-launch time kept in the
 * rater's shared preferences. launch runs the rater once more for an existing grid, polls until
 * the stored count reaches the expected value and, if a prompt is expected, until a new dialog
 * appears, then lets posted work run and checks whether a new dialog is showing. The first test
 * starts one launch short of the count threshold, with first launch exactly at the day threshold,
 * so the grid's own launch prompts and rating opens the market page. The second counts launches
 * that stay quiet while the time is recent, then ages the first launch and walks through later and
 * never again.
 */
package com.malinskiy.android.xkcd.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.ui.GridActivity;
import com.malinskiy.android.xkcd.ui.GridActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.malinskiy.android.xkcd.host.SyncManagerShadow.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppRaterTest extends AppHarness {
    /**
     * One day in milliseconds, in the same units as System.currentTimeMillis.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private SharedPreferences preferences;

    @Before
    public void offline() {
        goOffline();
        preferences = app.getSharedPreferences(AppRater.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A launch of the grid's rater, which asks for a rating or not; returns the dialog. */
    private Dialog launch(GridActivity grid, long expectedCount, boolean asks) throws Exception {
        // The earlier dialog is remembered so that a new one can be told apart from whatever a
        // previous launch left.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRater_.getInstance_(grid);
        runUntil(() -> preferences.getLong(AppRater.KEY_LAUNCH_COUNT, 0) == expectedCount
                && (!asks || ShadowDialog.getLatestDialog() != before));
        // a dialog is posted right after the count is stored
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If no new dialog came, the && stops before isShowing, so a null latest dialog is not a
        // problem.
        assertEquals(asks, dialog != before && dialog.isShowing());
        return dialog;
    }

    @Test
    public void gridAsksForARatingOncePastTheThresholds() throws Exception {
        // The count is one short and the first launch is exactly DAYS_UNTIL_PROMPT days back, so
        // the grid's own launch reaches both thresholds.
        preferences.edit().putLong(AppRater.KEY_LAUNCH_COUNT, AppRater.LAUNCHES_UNTIL_PROMPT - 1)
                .putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - AppRater.DAYS_UNTIL_PROMPT * DAY)
                .commit();
        GridActivity grid = Robolectric.buildActivity(GridActivity_.class).setup().get();

        // The dialog shows some time after the activity starts, so the test polls for it.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the app's page in the market.
        assertEquals("market://details?id=com.malinskiy.android.xkcd",
                shadowOf(grid).getNextStartedActivity().getData().toString());
    }

    @Test
    public void thresholdsLaterAndNeverAgain() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity_.class).setup().get();
        // The first launch stores count 1 along with the first-launch time.
        runUntil(() -> preferences.getLong(AppRater.KEY_LAUNCH_COUNT, 0) == 1);
        long firstLaunch = preferences.getLong(AppRater.KEY_FIRST_LAUNCH, 0);
        // The first-launch time must be close to now, within one day.
        assertTrue(Math.abs(System.currentTimeMillis() - firstLaunch) < DAY);

        // These launches pass the count threshold, but the first launch is recent, so none of them
        // asks.
        for (int count = 2; count <= AppRater.LAUNCHES_UNTIL_PROMPT + 1; count++) {
            launch(grid, count, false);
        }
        // Later launches keep the first-launch time rather than resetting it.
        assertEquals(firstLaunch, preferences.getLong(AppRater.KEY_FIRST_LAUNCH, 0));

        // Moving the first launch back by the day threshold means the next launch passes both
        // thresholds. Counts 9 and 10 carry on from the loop.
        preferences.edit().putLong(AppRater.KEY_FIRST_LAUNCH, firstLaunch - AppRater.DAYS_UNTIL_PROMPT * DAY).commit();
        ((AlertDialog) launch(grid, 9, true)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ((AlertDialog) launch(grid, 10, true)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preferences.getBoolean(AppRater.KEY_DONT_SHOW_AGAIN, false));

        // With the don't-show flag set, a launch expecting count 10 must find no new dialog.
        launch(grid, 10, false);
    }
}
