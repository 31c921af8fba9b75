/*
 * Checks what a fresh app start sets up: the app is the XkcdApplication_ subclass, it has a
 * service, Glide is ready, and it starts the in-app billing bind. It also checks that the app's
 * account makes the comics authority syncable with a single daily periodic sync. A second test
 * restarts the app by hand to show that the Glide disk-cache size follows the stored preference.
 */
package com.malinskiy.android.xkcd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.PeriodicSync;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.malinskiy.android.xkcd.preferences.Preferences_;
import com.malinskiy.android.xkcd.provider.ComicProvider;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XkcdApplicationTest extends AppHarness {

    @Test
    public void startSetsUpServiceBillingAndDailySync() {
        assertTrue(app instanceof XkcdApplication_);
        assertNotNull(app.getService());
        assertTrue(Glide.isSetup());
        // The first service the app started is the in-app billing bind.
        assertEquals("com.android.vending.billing.InAppBillingService.BIND",
                shadowOf(app).getNextStartedService().getAction());

        Account[] accounts = AccountManager.get(app).getAccountsByType(XkcdApplication.ACCOUNT_TYPE);
        // Only the first account of the type is checked, and it must carry the app's account name.
        assertEquals(XkcdApplication.ACCOUNT, accounts[0].name);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], ComicProvider.AUTHORITY));
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(accounts[0], ComicProvider.AUTHORITY);
        assertEquals(1, syncs.size());
        // The period is in seconds: 24 * 60 * 60 = 86400, which is one day.
        assertEquals(24 * 60 * 60, syncs.get(0).period);
    }

    @Test
    public void diskCacheSizeComesFromPreferences() throws Exception {
        new Preferences_(app).edit().maxDiskCache().put(1234).apply();
        // This clears Glide and its disk cache as the harness does between tests, so the onCreate
        // below rebuilds them and reads the new preference.
        endProcess();
        app.onCreate();

        Field maxSize = DiskLruCacheWrapper.class.getDeclaredField("maxSize");
        maxSize.setAccessible(true);
        // The get call returns the wrapper built during onCreate, so its null and 0 arguments are
        // not used.
        assertEquals(1234, maxSize.getInt(DiskLruCacheWrapper.get(null, 0)));
    }
}
