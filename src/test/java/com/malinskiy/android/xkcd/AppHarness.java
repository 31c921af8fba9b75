/*
 * One XkcdServer serves a whole test class. Its address is put in the xkcd.endpoint system
 * property before any app start, so the app talks to this server. Before each test the fresh
 * application is fetched. After each test, Glide's singleton and its disk-cache wrapper are
 * cleared and the sync shadow is reset, so the next app start builds all of them again. The
 * helpers read the grid's cards, decide whether it has settled, tap items, search a view tree for
 * visible text, and write or read comic rows through the provider.
 */
package com.malinskiy.android.xkcd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.malinskiy.android.xkcd.host.SyncManagerShadow;
import com.malinskiy.android.xkcd.host.XkcdServer;
import com.malinskiy.android.xkcd.model.Comic;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.malinskiy.android.xkcd.ui.GridActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric beside a stand-in xkcd server. Each test is a new start of the
 * app; process-wide singletons (Glide and its disk cache) end with the test as with the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncManagerShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHarness {
    /**
     * store and stored both use this content URI, so every test reads and writes the same
     * provider.
     */
    protected static final Uri COMICS = Uri.parse(ComicProvider.COMIC_URI);
    /**
     * This is static so it lives for the whole class. startServer and stopServer bracket all the
     * tests in it.
     */
    protected static XkcdServer server;
    protected XkcdApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new XkcdServer();
        // This is set in @BeforeClass so it is already in place when Robolectric creates each
        // test's application.
        System.setProperty("xkcd.endpoint", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void findApp() {
        // Robolectric makes a new application for each test, so this field is refreshed every
        // time.
        app = (XkcdApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void endProcess() throws Exception {
        // Glide.tearDown is not public, so it is reached by reflection and invoked with null
        // because it is static. It drops the Glide singleton so the next start sets Glide up
        // again.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Setting the static wrapper to null makes the next DiskLruCacheWrapper.get build a new
        // cache. diskCacheSizeComesFromPreferences depends on this to see a new maximum size.
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        SyncManagerShadow.reset();
    }

    protected void goOffline() {
        // With no active network, NetworkUtils.isNetworkAvailable returns false for the rest of
        // the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The grid's cards as "number title", in adapter order. */
    protected static List<String> cards(GridActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        List<String> cards = new ArrayList<>();
        // This loops over the adapter's count, not the laid-out children.
        // findViewHolderForAdapterPosition gives null for a position with no view, so every card
        // must be on screen.
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            View card = grid.findViewHolderForAdapterPosition(position).itemView;
            // For example, subhead "3" and head "Comic 3" give "3 Comic 3".
            cards.add(((TextView) card.findViewById(R.id.subhead)).getText() + " "
                    + ((TextView) card.findViewById(R.id.head)).getText());
        }
        return cards;
    }

    /** Whether the grid has its adapter, is laid out and shows no progress. */
    protected static boolean loaded(GridActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // A grid still waiting for layout, or still showing the spinner, counts as not loaded even
        // when it has an adapter.
        return grid.getAdapter() != null && !grid.isLayoutRequested()
                && activity.findViewById(R.id.progress_circular).getVisibility() != View.VISIBLE;
    }

    /** Taps the item at the adapter position as a finger would. */
    protected static void tap(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so this is the item's centre in the list's
        // own coordinates. For example, left 0 and width 200 give x 100.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // This is a short press and release at one point, which RecyclerItemClickListener reads as
        // a single tap on the item.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Whether a view below root shows the text, as a snackbar or a toolbar would. */
    protected static boolean shows(View root, String text) {
        // isShown is false if this view or any ancestor is hidden or detached. A text that is
        // present but hidden does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.isShown();
        }
        // The search is depth-first and stops at the first visible match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores a comic row as a sync would, with its read and favourite flags. */
    protected void store(int num, String title, String alt, boolean read, boolean favourite) {
        Comic comic = new Comic();
        comic.num = num;
        comic.title = title;
        comic.alt = alt;
        // The image URL points at the test server, so image loads are served locally. For example,
        // comic 3 gets url + "/comics/3.png".
        comic.img = server.url() + "/comics/" + num + ".png";
        // The date and the 400 by 300 size are fixed for every stored row. Only the number, texts
        // and flags vary.
        comic.year = 2026;
        comic.month = 12;
        comic.day = 16;
        comic.width = 400;
        comic.height = 300;
        ContentValues values = comic.toContentValues();
        // The flags are set after toContentValues, so they replace anything it wrote under those
        // keys.
        values.put(ComicProvider.Comic.IS_READ, read);
        values.put(ComicProvider.Comic.IS_FAVOURITE, favourite);
        app.getContentResolver().insert(COMICS, values);
    }

    /** The numbers of the stored comics that match the selection, ascending. */
    protected List<Integer> stored(String selection) {
        List<Integer> nums = new ArrayList<>();
        // Column 0 is read as the comic number, which is also _id. Sorting by _id ascending
        // returns [1, 2] whichever of the two was inserted first.
        Cursor cursor = app.getContentResolver().query(COMICS, null, selection, null, "_id asc");
        while (cursor.moveToNext()) {
            nums.add(cursor.getInt(0));
        }
        // The cursor is closed here because callers receive only the copied numbers.
        cursor.close();
        return nums;
    }
}
