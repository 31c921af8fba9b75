/*
 * onCreate inflates the settings layout and then binds each click listener, which forwards to the
 * matching SettingsActivity method. The static intent method returns a builder aimed at this
 * subclass, so a screen started from it gets that binding. The binding step depends on the layout
 * already being set.
 */
package com.malinskiy.android.xkcd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.malinskiy.android.xkcd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the clicks.
 */
public final class SettingsActivity_ extends SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This must come after setContentView, because before that findViewById returns null and
        // setting a listener on it would throw.
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        findViewById(R.id.donate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity_.this.openDonate();
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsActivity_.this.openAbout();
            }
        });
    }

    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The builder targets SettingsActivity_ rather than SettingsActivity, because only the
            // subclass binds the clicks.
            super(context, SettingsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can be started for a result. From any other Context the request
            // code is dropped and a plain start is made.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
