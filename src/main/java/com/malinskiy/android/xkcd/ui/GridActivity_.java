package com.malinskiy.android.xkcd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.rating.AppRater_;
import com.malinskiy.android.xkcd.ui.presenter.impl.GridViewPresenterImpl_;

/**
 * Injects the beans and views, keeps the instance state and runs the @UiThread methods on the
 * main thread.
 */
public final class GridActivity_ extends GridActivity {
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);
        afterSetContentView_();
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
        presenter = GridViewPresenterImpl_.getInstance_(this);
        appRater = AppRater_.getInstance_(this);
    }

    private void afterSetContentView_() {
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        recyclerView = ((RecyclerView) findViewById(R.id.recyclerView));
        progressBar = ((ProgressBar) findViewById(R.id.progress_circular));
        nothingFoundView = findViewById(R.id.nothing_found);
        setup();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        bundle_.putString("selection", selection);
        bundle_.putStringArray("selectionArgs", selectionArgs);
        bundle_.putString("sortOrder", sortOrder);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        selection = savedInstanceState.getString("selection");
        selectionArgs = savedInstanceState.getStringArray("selectionArgs");
        sortOrder = savedInstanceState.getString("sortOrder");
    }

    @Override
    public void showProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GridActivity_.super.showProgress();
            }
        });
    }

    @Override
    public void hideProgress() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GridActivity_.super.hideProgress();
            }
        });
    }

    @Override
    public void showError(final String errorString) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GridActivity_.super.showError(errorString);
            }
        });
    }

    @Override
    public void showInfo(final String snackbarInfo) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                GridActivity_.super.showInfo(snackbarInfo);
            }
        });
    }
}
