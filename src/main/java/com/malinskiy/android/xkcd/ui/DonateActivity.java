package com.malinskiy.android.xkcd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.XkcdApplication;
import com.malinskiy.android.xkcd.util.ViewUtils;
import com.nispok.snackbar.Snackbar;

import org.androidannotations.annotations.EActivity;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

/**
 * Hosts DonateFragment and the checkout it buys through, which lives as long as the activity.
 */
@EActivity(R.layout.activity_donate)
public class DonateActivity extends ActionBarActivity {
    private ActivityCheckout checkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created first: a restored DonateFragment asks for it inside super.onCreate.
        checkout = Checkout.forActivity(this, XkcdApplication.getCheckout());
        checkout.start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkout.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkout.onActivityResult(requestCode, resultCode, data);
    }

    public ActivityCheckout getCheckout() {
        return checkout;
    }

    public void showError(int message) {
        ViewUtils.showError(this, getString(message));
    }

    public void showMessage(int message) {
        Snackbar.with(getApplicationContext())
                .text(getString(message))
                .show(this);
    }
}
