/*
 * Android's sync manager, as far as the start and the tests need it: Robolectric runs no sync
 * adapter itself. Registered as the ContentResolver shadow, it keeps the app's sync status
 * listeners; runRequestedSync binds SyncService and, when the app has requested a sync, starts it
 * through the ISyncAdapter binder, keeps the main looper running until the adapter reports the
 * end, then clears the request and tells the listeners.
 */
package com.malinskiy.android.xkcd.host;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Looper;
import android.os.Process;

import com.malinskiy.android.xkcd.XkcdApplication;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.malinskiy.android.xkcd.sync.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@Implements(ContentResolver.class)
public class SyncManagerShadow extends ShadowContentResolver {
    private static final long TIMEOUT_MILLIS = 20000;
    /** Listeners by the handle that addStatusChangeListener gave out, as Android keeps them. */
    private static final Map<Object, SyncStatusObserver> listeners = new ConcurrentHashMap<>();

    public static final Account ACCOUNT = new Account(XkcdApplication.ACCOUNT, XkcdApplication.ACCOUNT_TYPE);

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // The mask is ignored, so every listener is told of each sync whatever types it asked for.
        // Android calls a listener only for the types in its mask.
        Object handle = new Object();
        listeners.put(handle, callback);
        return handle;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }

    public static int listenerCount() {
        return listeners.size();
    }

    /** Forgets the listeners. Robolectric runs no resetter of a shadow that a test's config adds. */
    public static void reset() {
        listeners.clear();
    }

    /**
     * Runs the sync that the app has requested, if any, and returns its result (null for none).
     */
    public static SyncResult runRequestedSync() throws Exception {
        final Status status = getStatus(ACCOUNT, ComicProvider.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        SyncService service = Robolectric.setupService(SyncService.class);
        final AtomicReference<SyncResult> result = new AtomicReference<>();
        // the adapter takes sync calls from the system only
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Heartbeats are dropped and the adapter runs at once, with no account or network checks,
        // unlike Android's sync manager, which schedules the sync itself.
        ISyncAdapter.Stub.asInterface(service.onBind(null)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
            }
        }, ComicProvider.AUTHORITY, ACCOUNT, status.syncExtras);
        ShadowBinder.setCallingUid(Process.myUid());
        runUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return result.get() != null;
            }
        });
        status.syncRequests = 0;
        // Listeners are told once, after the sync has ended. Android reports the change both when
        // a sync becomes active and when it stops.
        for (SyncStatusObserver listener : listeners.values()) {
            listener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    /**
     * Keeps the main looper running, its clock moving with real time, until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
