/*
 * Checks the sync adapter against a server that offers comics 1 to 7, with comic 3's image
 * missing. A sync asks for the newest comic, then walks down through the numbers not yet stored,
 * fetching each comic's info and image. It records the image size, keeps the flags on rows already
 * present, and stores nothing for a comic whose image fails. When the newest comic fails, nothing
 * is stored and the sync result asks for a retry 30 seconds later.
 */
package com.malinskiy.android.xkcd.sync;

import android.content.SyncResult;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.host.SyncManagerShadow;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncAdapterTest extends AppHarness {

    @BeforeClass
    public static void serveComics() {
        for (int num = 1; num <= 7; num++) {
            server.add(num, "Comic " + num, "Alt " + num, 2026, 12, num, 40, 30);
        }
        // comic 3's image is gone
        server.add(3, "Comic 3", "Alt 3", 2026, 12, 3, 40, 30).img = server.url() + "/missing.png";
    }

    @Test
    public void syncFetchesOnlyMissingComicsWithTheirImageSizes() throws Exception {
        store(2, "Comic 2", "Alt 2", true, false);
        store(5, "Comic 5", "Alt 5", false, true);
        // Requests from earlier setup are dropped, so only the sync's own requests are compared.
        server.requests.clear();

        app.runSync();
        SyncResult result = SyncManagerShadow.runRequestedSync();

        // The newest comic's info comes first, then its image. Numbers 6 down to 1 follow, each as
        // info then image, and the stored 5 and 2 are skipped.
        assertEquals(Arrays.asList("/info.0.json", "/comics/7.png", "/6/info.0.json", "/comics/6.png",
                "/4/info.0.json", "/comics/4.png", "/3/info.0.json", "/missing.png",
                "/1/info.0.json", "/comics/1.png"), server.requests);
        // Comic 3 is absent because its image failed, yet the sync went on to comic 1.
        assertEquals(Arrays.asList(1, 2, 4, 5, 6, 7), stored(null));
        assertEquals(Arrays.asList(2), stored("is_read = 1"));
        assertEquals(Arrays.asList(5), stored("is_favourite = 1"));
        // Only fetched comics carry the served 40 by 30 size. Comics 2 and 5 keep the 400 by 300
        // that store wrote.
        assertEquals(Arrays.asList(1, 4, 6, 7), stored("width = 40 and height = 30"));
        assertEquals(0, result.delayUntil);
        assertFalse(result.hasError());
    }

    @Test
    public void failedNewestComicStoresNothingAndDelaysTheSync() throws Exception {
        // Comic 7 is the newest, so the very first request fails.
        server.failing.add(7);
        try {
            long start = System.currentTimeMillis() / 1000;
            app.runSync();
            SyncResult result = SyncManagerShadow.runRequestedSync();

            // seconds since the epoch, 30 after the failure
            assertTrue(result.delayUntil >= start + 30 && result.delayUntil <= System.currentTimeMillis() / 1000 + 30);
            assertEquals(Arrays.asList(), stored(null));
        } finally {
            // The server is shared by the whole class, so the failure must not leak into the other
            // test.
            server.failing.clear();
        }
    }
}
