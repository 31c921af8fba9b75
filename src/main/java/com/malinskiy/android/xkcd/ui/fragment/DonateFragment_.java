/*
 * setup runs when the fragment is created, ahead of the superclass's onCreate. The view is
 * inflated from fragment_donate. Once it exists, the progress bar, list and billing-not-supported
 * text are bound before setupViews runs. setupViews can therefore rely on all three fields being
 * set.
 */
package com.malinskiy.android.xkcd.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.malinskiy.android.xkcd.R;

/**
 * Runs the @AfterInject setup when the fragment is created, inflates the layout and injects its
 * views before the @AfterViews setup.
 */
public final class DonateFragment_ extends DonateFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setup();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = ((ProgressBar) view.findViewById(R.id.progress_circular));
        recyclerView = ((RecyclerView) view.findViewById(R.id.recyclerView));
        billingNotSupportedTextView = ((TextView) view.findViewById(R.id.billingNotSupported));
        // This call comes last so the three fields above are already assigned when the @AfterViews
        // setup runs.
        setupViews();
    }
}
