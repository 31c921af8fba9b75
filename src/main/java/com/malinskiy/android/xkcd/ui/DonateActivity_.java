package com.malinskiy.android.xkcd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.malinskiy.android.xkcd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Sets the layout, which holds DonateFragment_.
 */
public final class DonateActivity_ extends DonateActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
    }

    public static DonateActivity_.IntentBuilder_ intent(Context context) {
        return new DonateActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<DonateActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, DonateActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }
}
