/*
 * Sets up app-wide services when the process starts and exposes them through a static instance.
 * These are a Retrofit service for the comic API, Glide image loading over a shared OkHttp client
 * with a disk cache sized from preferences, in-app billing through Checkout, and a sync account
 * for the comic content provider. onCreate must run before getInstance, getCheckout, getService,
 * runSync or isSyncActive are used, since it fills the static instance, the service and the
 * account they read.
 */
package com.malinskiy.android.xkcd;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.model.GlideUrl;
import com.crashlytics.android.Crashlytics;
import com.malinskiy.android.xkcd.network.XkcdService;
import com.malinskiy.android.xkcd.preferences.Preferences_;
import com.malinskiy.android.xkcd.provider.ComicProvider;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Products;
import org.solovyev.android.checkout.RobotmediaDatabase;
import org.solovyev.android.checkout.RobotmediaInventory;

import retrofit.RestAdapter;

@EApplication
public class XkcdApplication extends Application {
    public  static final String ACCOUNT = "xkcd";
    public static final String ACCOUNT_TYPE = "xkcd.android.malinskiy.com";
    public static final long SECONDS_PER_MINUTE = 60L;
    public static final long SYNC_INTERVAL_IN_MINUTES = 24*60L;
    /**
     * The interval is in seconds, as addPeriodicSync expects: 24*60 = 1440 minutes, times 60,
     * gives 86400 seconds, which is one day.
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES *
            SECONDS_PER_MINUTE;

    private OkHttpClient client;

    /**
     * Null until onCreate assigns it.
     */
    private static XkcdApplication sInstance;

    private XkcdService service;

    @SystemService
    AccountManager accountManager;

    @Pref
    Preferences_ preferences;

    private Account account;

    public static XkcdApplication getInstance() {
        return sInstance;
    }

    /**
     * Must stay declared above billing: field initializers run in textual order, so moving it
     * below would pass a null configuration to the Billing constructor.
     */
    private Billing.Configuration configuration = new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            return "YOUR_BILLING_PUBLIC_KEY";
        }

        @Override
        public Inventory getFallbackInventory(Checkout checkout, Executor executor) {
            // Offers the older Robotmedia inventory as a fallback only when its database already
            // exists on the device; null means no fallback. billing is read when this is called,
            // not when it is declared, so its later declaration does no harm here.
            return RobotmediaDatabase.exists(billing.getContext()) ? new RobotmediaInventory(checkout, executor) :null;
        }
    };

    private final Billing billing = new Billing(this,configuration);

    /**
     * Three donation product ids registered under the in-app product type for Checkout.
     */
    private final Products products = Products.create()
            .add("inapp", Arrays.asList(
                    "com.malinskiy.android.xkcd.donate_1",
                    "com.malinskiy.android.xkcd.donate_5",
                    "com.malinskiy.android.xkcd.donate_10"));

    /**
     * Built from billing and products, so it must come after both declarations.
     */
    private final Checkout checkout = Checkout.forApplication(billing,products);

    @Override
    public void onCreate(){
        super.onCreate();
        // Assigned first so that anything reached from the rest of onCreate can already use
        // getInstance.
        sInstance = this;
        Crashlytics.start(this);

        client = new OkHttpClient();

        // The system property xkcd.endpoint points the API elsewhere, for instance at a local server.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("xkcd.endpoint", "http://xkcd.com"))
                .build();
        service = restAdapter.create(XkcdService.class);

        // The disk cache size comes from the maxDiskCache preference. The loader registered next
        // makes Glide fetch GlideUrl models through the shared OkHttp client.
        Glide.setup(new GlideBuilder(this).setDiskCache(
                DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(this), preferences.maxDiskCache().get())));
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        billing.connect();
        account = setSyncAccount();
    }

    /**
     * Null until onCreate has built the Retrofit service.
     */
    public XkcdService getService() {
        return service;
    }


    /**
     * Goes through the static instance, so calling it before onCreate throws a
     * NullPointerException.
     */
    public static Checkout getCheckout() {
        return getInstance().checkout;
    }

    /**
     * Registers the fixed account with no password or user data and marks it syncable for the
     * comic provider. It turns off automatic syncing, registers a periodic sync request every
     * SYNC_INTERVAL seconds, and returns the account. It runs on every start; addAccountExplicitly
     * returns false for an account that already exists, and that result is ignored here.
     */
    public Account setSyncAccount() {
        // Create the account type and default account
        Account newAccount = new Account(
                ACCOUNT, ACCOUNT_TYPE);
        // Register the account with the Android account manager
        accountManager.addAccountExplicitly(newAccount, null, null);

        /*
         * Turn on periodic syncing
         */
        ContentResolver.setIsSyncable(newAccount, ComicProvider.AUTHORITY, 1);
        // Automatic syncing stays off; runSync is the on-demand route.
        ContentResolver.setSyncAutomatically(newAccount, ComicProvider.AUTHORITY, false);
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
        ContentResolver.addPeriodicSync(newAccount,
                ComicProvider.AUTHORITY,
                bundle,
                SYNC_INTERVAL);
        return newAccount;
    }

    /**
     * Requests a sync now for the account made in onCreate. The manual flag makes it run
     * regardless of the automatic-sync settings, and the expedited flag puts it ahead of queued
     * syncs.
     */
    public void runSync(){
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(account,
                ComicProvider.AUTHORITY,
                settingsBundle);
    }

    /**
     * Reports only syncs becoming active or inactive. The returned handle is what
     * unregisterSyncListener needs, so callers must keep it.
     */
    public Object registerSyncListener(SyncStatusObserver syncStatusObserver){
        return ContentResolver.addStatusChangeListener
                (ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
                        syncStatusObserver);
    }

    public void unregisterSyncListener(Object syncListenerHandle){
        ContentResolver.removeStatusChangeListener(syncListenerHandle);
    }

    /**
     * True while a sync is running for this app's account and the comic provider authority.
     */
    public boolean isSyncActive(){
        return ContentResolver.isSyncActive(account, ComicProvider.AUTHORITY);
    }

}
