package com.malinskiy.android.xkcd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.materialicons.widget.IconTextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the views and the click, and keeps shakedCount across recreation.
 */
public final class AboutActivity_ extends AboutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        afterSetContentView_();
    }

    private void afterSetContentView_() {
        frame = ((FrameLayout) findViewById(R.id.frame));
        androidIcon = ((IconTextView) findViewById(R.id.android_icon));
        androidIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity_.this.shakeAndroid();
            }
        });
        setup();
    }

    public static AboutActivity_.IntentBuilder_ intent(Context context) {
        return new AboutActivity_.IntentBuilder_(context);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("shakedCount", shakedCount);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        shakedCount = savedInstanceState.getInt("shakedCount");
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AboutActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, AboutActivity_.class);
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
