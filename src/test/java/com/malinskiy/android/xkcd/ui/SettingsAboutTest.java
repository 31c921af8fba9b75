/*
 * Follows the menu from the grid into settings and on to the donate and about screens, then checks
 * how the about screen reacts to taps on its icon. Robolectric records started activities rather
 * than launching them. Each step therefore reads getNextStartedActivity, and the settings activity
 * is built by hand from the intent the grid started.
 */
package com.malinskiy.android.xkcd.ui;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class SettingsAboutTest extends AppHarness {

    @Test
    public void settingsOpenDonateAndAbout() {
        goOffline();
        GridActivity grid = Robolectric.buildActivity(GridActivity_.class).setup().get();
        shadowOf(grid).clickMenuItem(R.id.action_settings);
        // The intent the grid recorded becomes the settings activity's own intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity_.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.donate).performClick();
        assertEquals(DonateActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iconTapsCountDownToTheFinalMessage() {
        ActivityController<AboutActivity_> controller = Robolectric.buildActivity(AboutActivity_.class).setup();
        List<String> toasts = new ArrayList<>();
        // Six taps give toasts counting 4, 3, 2, 1, followed by the final message on both tap 5
        // and tap 6.
        for (int tap = 1; tap <= 6; tap++) {
            // The activity is fetched again on every pass because recreate() replaces the instance
            // after tap 2.
            AboutActivity about = controller.get();
            TextView icon = (TextView) about.findViewById(R.id.android_icon);
            FrameLayout frame = (FrameLayout) about.findViewById(R.id.frame);
            icon.performClick();
            // Advances the main looper by a second, so anything the tap posted within that time
            // runs before the toast and layout are read.
            idleMainLooper(1, TimeUnit.SECONDS);
            toasts.add(ShadowToast.getTextOfLatestToast());

            FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) icon.getLayoutParams();
            // After every tap the icon must fit inside the frame's width and height minus its
            // padding.
            assertTrue(place.leftMargin + icon.getWidth() <= frame.getWidth() - frame.getPaddingLeft() - frame.getPaddingRight());
            assertTrue(place.topMargin + icon.getHeight() <= frame.getHeight() - frame.getPaddingTop() - frame.getPaddingBottom());
            int[] colors = {R.color.green_300, R.color.green_600, R.color.green_900, R.color.green_A700};
            // The colour steps with the tap count through min(tap, 4) - 1. Taps 1 to 3 give
            // green_300, green_600 and green_900, and taps 4 and later stay on green_A700; tap 6,
            // for example, gives index 3.
            assertEquals(about.getResources().getColor(colors[Math.min(tap, 4) - 1]), icon.getCurrentTextColor());
            if (tap == 2) {
                // Recreating after tap 2 checks that the count survives: tap 3 must continue with
                // countdown(2) rather than start again at 4.
                controller.recreate();
            }
        }
        String done = controller.get().getString(R.string.congratulations_on_not_being_developer);
        assertEquals(Arrays.asList(countdown(4), countdown(3), countdown(2), countdown(1), done, done), toasts);
    }

    /**
     * Formats the countdown text with the number of taps still needed.
     */
    private String countdown(int taps) {
        return app.getString(R.string.will_not_be_a_developer, taps);
    }
}
