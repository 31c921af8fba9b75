package com.malinskiy.android.xkcd;

import android.accounts.AccountManager;
import android.content.Context;

import com.malinskiy.android.xkcd.preferences.Preferences_;

/**
 * Fills the injected fields before XkcdApplication.onCreate reads them. getInstance is inherited.
 */
public final class XkcdApplication_ extends XkcdApplication {

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        accountManager = ((AccountManager) getSystemService(Context.ACCOUNT_SERVICE));
        preferences = new Preferences_(this);
    }

}
