package com.malinskiy.android.xkcd.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.malinskiy.android.xkcd.AppHarness;
import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.adapter.SkuAdapter;
import com.malinskiy.android.xkcd.host.BillingStandIn;
import com.malinskiy.android.xkcd.model.SkuModel;
import com.malinskiy.android.xkcd.ui.DonateActivity;
import com.malinskiy.android.xkcd.ui.DonateActivity_;
import com.malinskiy.android.xkcd.util.CONST;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.malinskiy.android.xkcd.host.SyncManagerShadow.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DonateFragmentTest extends AppHarness {
    private BillingStandIn billing;

    @Before
    public void registerBilling() throws Exception {
        // Prices are in micros: 9990000 is $9.99, 990000 is $0.99 and 4990000 is $4.99.
        // Registering them in the order 10, 1, 5 means the sorting shown later is done by the app.
        billing = BillingStandIn.register(app)
                .sell(CONST.SKU_DONATE_10, "(xkcd) Big thanks", 9990000)
                .sell(CONST.SKU_DONATE_1, "Small thanks (xkcd)", 990000)
                .sell(CONST.SKU_DONATE_5, "Thanks(xkcd)", 4990000);
    }

    private DonateActivity open() throws Exception {
        DonateActivity activity = Robolectric.buildActivity(DonateActivity_.class).setup().get();
        // The list must be laid out as well as loaded, because findViewHolderForAdapterPosition
        // gives null for a position that has no laid-out row.
        runUntil(() -> activity.findViewById(R.id.progress_circular).getVisibility() == View.GONE
                && !activity.findViewById(R.id.recyclerView).isLayoutRequested());
        return activity;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // This assumes every row is on screen; a position that is not laid out would give a
            // null holder here.
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            rows.add(((TextView) row.findViewById(R.id.sku_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.sku_summary)).getText());
        }
        return rows;
    }

    private static float thumbSize(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_sku_thumbup)).getTextSize();
    }

    @Test
    public void listsTheSkusCheapestFirst() throws Exception {
        RecyclerView list = (RecyclerView) open().findViewById(R.id.recyclerView);

        // The rows come cheapest first. A trailing "(xkcd)" is dropped from the title, so "Small
        // thanks (xkcd)" becomes "Small thanks" and "Thanks(xkcd)" becomes "Thanks", while "(xkcd)
        // Big thanks" keeps its leading one.
        assertEquals(Arrays.asList("Small thanks $0.99", "Thanks $4.99", "(xkcd) Big thanks $9.99"), rows(list));
        // The thumb icon's text size grows with the price: row 0 is the smallest and row 2 the
        // largest.
        assertTrue(thumbSize(list, 0) < thumbSize(list, 1) && thumbSize(list, 1) < thumbSize(list, 2));
    }

    @Test
    public void purchasedSkuShowsThanksAndIsNoLongerClickable() throws Exception {
        RecyclerView list = (RecyclerView) open().findViewById(R.id.recyclerView);
        SkuAdapter adapter = (SkuAdapter) list.getAdapter();
        // A fresh holder is created and bound by hand, so the check does not depend on the list
        // rebinding its own rows.
        SkuAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);

        // The adapter now holds a single model, for the cheapest SKU, carrying a purchase token.
        adapter.replace(Arrays.asList(SkuModel.create(adapter.getItem(0).getSku(), "token")));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(app.getString(R.string.thank_you_for_purchase), ((TextView) holder.itemView.findViewById(R.id.sku_summary)).getText().toString());
        assertFalse(holder.itemView.isClickable());
    }

    @Test
    public void unpaidBuyShowsAnErrorAndAlreadyOwnedCountsAsBought() throws Exception {
        DonateActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        View screen = activity.getWindow().getDecorView();

        tap(list, 0);
        runUntil(() -> shows(screen, activity.getString(R.string.unexpected_error)));

        billing.markBought(CONST.SKU_DONATE_5);
        tap(list, 1);
        runUntil(() -> shows(screen, activity.getString(R.string.thank_you_for_purchase)));
    }

    @Test
    public void billingNotSupportedIsShown() throws Exception {
        // Set before open, so the very first isBillingSupported call gets
        // RESULT_BILLING_UNAVAILABLE.
        billing.setSupported(false);
        DonateActivity activity = open();
        runUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.billing_not_supported)));
    }
}
