package com.malinskiy.android.xkcd.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.host.SyncManagerShadow;
import com.malinskiy.android.xkcd.provider.ComicProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class GridActivityTest extends AppHarness {

    @BeforeClass
    public static void serveComics() {
        for (int num = 1; num <= 5; num++) {
            server.add(num, "Comic " + num, "Alt " + num, 2026, 12, num, 400, 300);
        }
    }

    /** The grid's cards as "number title", in adapter order. */
    static List<String> cards(GridActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<String> cards = new ArrayList<>();
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            View card = grid.findViewHolderForAdapterPosition(position).itemView;
            cards.add(((TextView) card.findViewById(R.id.subhead)).getText() + " "
                    + ((TextView) card.findViewById(R.id.head)).getText());
        }
        return cards;
    }

    static boolean loaded(GridActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        return grid.getAdapter() != null && !grid.isLayoutRequested()
                && activity.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE;
    }

    @Test
    public void startSyncsAndShowsComicsNewestFirst() throws Exception {
        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        SyncManagerShadow.runRequestedSync();
        SyncManagerShadow.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return loaded(activity) && cards(activity).size() == 5;
            }
        });

        assertEquals(Arrays.asList("5 Comic 5", "4 Comic 4", "3 Comic 3", "2 Comic 2", "1 Comic 1"), cards(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.nothing_found).getVisibility());
    }

    @Test
    public void offlineShowsNothingFoundAndRefreshShowsNoConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final GridActivity activity = Robolectric.buildActivity(GridActivity_.class).setup().get();
        SyncManagerShadow.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return loaded(activity);
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothing_found).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        SyncManagerShadow.runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shows(activity.getWindow().getDecorView(), activity.getString(R.string.no_connection));
            }
        });
        assertFalse(ContentResolver.isSyncActive(SyncManagerShadow.ACCOUNT, ComicProvider.AUTHORITY));
    }
}
