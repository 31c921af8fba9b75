/*
 * Taps on the donate and about views start those screens through the builders of their underscore
 * subclasses. SettingsActivity_ inflates the layout and binds the two @Click methods.
 */
package com.malinskiy.android.xkcd.ui;

import android.support.v7.app.ActionBarActivity;

import com.malinskiy.android.xkcd.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * Settings: the way in to the donate and about screens.
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends ActionBarActivity {

    @Click(R.id.donate)
    void openDonate() {
        DonateActivity_.intent(this).start();
    }

    @Click(R.id.about)
    void openAbout() {
        AboutActivity_.intent(this).start();
    }
}
