package com.malinskiy.android.xkcd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.astuetz.PagerSlidingTabStrip;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.ui.presenter.impl.ComicViewPresenterImpl_;

import org.androidannotations.api.builder.ActivityIntentBuilder;

/**
 * Injects the extras, the instance state (which wins over the extras), the resources, the
 * presenter and the views, and runs the @UiThread methods on the main thread.
 */
public final class ComicActivity_ extends ComicActivity {
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_details);
        afterSetContentView_();
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        transitionDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        presenter = ComicViewPresenterImpl_.getInstance_(this);
    }

    private void afterSetContentView_() {
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        container = ((ViewGroup) findViewById(R.id.container));
        viewPager = ((ViewPager) findViewById(R.id.viewpager));
        tabs = ((PagerSlidingTabStrip) findViewById(R.id.tabs));
        progressBar = ((ProgressBar) findViewById(R.id.progress_circular));
        setup();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ == null) {
            return;
        }
        comicId = extras_.getInt("comicId");
        comicPosition = extras_.getInt("comicPosition");
        aspectRatio = extras_.getFloat("aspectRatio");
        comicAltText = extras_.getString("comicAltText");
        comicDateText = extras_.getString("comicDateText");
        transitionOrientation = extras_.getInt("transitionOrientation");
        transitionViewLeft = extras_.getInt("transitionViewLeft");
        transitionViewTop = extras_.getInt("transitionViewTop");
        transitionViewWidth = extras_.getInt("transitionViewWidth");
        transitionViewHeight = extras_.getInt("transitionViewHeight");
        selection = extras_.getString("selection");
        selectionArguments = extras_.getStringArray("selectionArguments");
        sortOrder = extras_.getString("sortOrder");
        imageUrl = extras_.getString("imageUrl");
    }

    public static ComicActivity_.IntentBuilder_ intent(Context context) {
        return new ComicActivity_.IntentBuilder_(context);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("comicId", comicId);
        bundle_.putInt("comicPosition", comicPosition);
        bundle_.putFloat("aspectRatio", aspectRatio);
        bundle_.putString("selection", selection);
        bundle_.putStringArray("selectionArguments", selectionArguments);
        bundle_.putString("sortOrder", sortOrder);
        bundle_.putString("imageUrl", imageUrl);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        comicId = savedInstanceState.getInt("comicId");
        comicPosition = savedInstanceState.getInt("comicPosition");
        aspectRatio = savedInstanceState.getFloat("aspectRatio");
        selection = savedInstanceState.getString("selection");
        selectionArguments = savedInstanceState.getStringArray("selectionArguments");
        sortOrder = savedInstanceState.getString("sortOrder");
        imageUrl = savedInstanceState.getString("imageUrl");
    }

    @Override
    public void showProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicActivity_.super.showProgress();
            }
        });
    }

    @Override
    public void hideProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicActivity_.super.hideProgress();
            }
        });
    }

    @Override
    public void showError(final String message) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicActivity_.super.showError(message);
            }
        });
    }

    @Override
    public void setToolbarText(final String title, final String subtitle) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicActivity_.super.setToolbarText(title, subtitle);
            }
        });
    }

    @Override
    public void setFavouriteIcon(final boolean isFavourite) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ComicActivity_.super.setFavouriteIcon(isFavourite);
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ComicActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ComicActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        public ComicActivity_.IntentBuilder_ comicId(int comicId) {
            return super.extra("comicId", comicId);
        }

        public ComicActivity_.IntentBuilder_ comicPosition(int comicPosition) {
            return super.extra("comicPosition", comicPosition);
        }

        public ComicActivity_.IntentBuilder_ aspectRatio(float aspectRatio) {
            return super.extra("aspectRatio", aspectRatio);
        }

        public ComicActivity_.IntentBuilder_ comicAltText(String comicAltText) {
            return super.extra("comicAltText", comicAltText);
        }

        public ComicActivity_.IntentBuilder_ comicDateText(String comicDateText) {
            return super.extra("comicDateText", comicDateText);
        }

        public ComicActivity_.IntentBuilder_ transitionOrientation(int transitionOrientation) {
            return super.extra("transitionOrientation", transitionOrientation);
        }

        public ComicActivity_.IntentBuilder_ transitionViewLeft(int transitionViewLeft) {
            return super.extra("transitionViewLeft", transitionViewLeft);
        }

        public ComicActivity_.IntentBuilder_ transitionViewTop(int transitionViewTop) {
            return super.extra("transitionViewTop", transitionViewTop);
        }

        public ComicActivity_.IntentBuilder_ transitionViewWidth(int transitionViewWidth) {
            return super.extra("transitionViewWidth", transitionViewWidth);
        }

        public ComicActivity_.IntentBuilder_ transitionViewHeight(int transitionViewHeight) {
            return super.extra("transitionViewHeight", transitionViewHeight);
        }

        public ComicActivity_.IntentBuilder_ selection(String selection) {
            return super.extra("selection", selection);
        }

        public ComicActivity_.IntentBuilder_ selectionArguments(String[] selectionArguments) {
            return super.extra("selectionArguments", selectionArguments);
        }

        public ComicActivity_.IntentBuilder_ sortOrder(String sortOrder) {
            return super.extra("sortOrder", sortOrder);
        }

        public ComicActivity_.IntentBuilder_ imageUrl(String imageUrl) {
            return super.extra("imageUrl", imageUrl);
        }
    }
}
