/*
 * Lists the in-app donation items and lets the user buy or re-buy them through the Checkout
 * billing library. setup runs first. It takes the activity's checkout, starts loading the
 * inventory and registers the purchase flow. setupViews then prepares the empty list and waits for
 * the inventory. InventoryLoadedListener fills the list, sorted by price. Each click either
 * purchases an item or consumes an owned one. Every successful purchase or consume reloads the
 * inventory, so the list shows each item's current owned state.
 */
package com.malinskiy.android.xkcd.ui.fragment;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.malinskiy.android.xkcd.R;
import com.malinskiy.android.xkcd.adapter.SkuAdapter;
import com.malinskiy.android.xkcd.model.SkuModel;
import com.malinskiy.android.xkcd.ui.DonateActivity;
import com.malinskiy.android.xkcd.util.RecyclerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

@EFragment(R.layout.fragment_donate)
public class DonateFragment extends Fragment {
    @ViewById(R.id.progress_circular)
    ProgressBar progressBar;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.billingNotSupported)
    TextView billingNotSupportedTextView;

    /**
     * Taken from the hosting DonateActivity, and shared by every purchase, consume and reload in
     * this fragment.
     */
    ActivityCheckout checkout;
    /**
     * Returned by loadInventory in setup; later reloads call load() on this same object and attach
     * a fresh InventoryLoadedListener.
     */
    Inventory inventory;
    RecyclerView.LayoutManager layoutManager;
    SkuAdapter adapter;

    /**
     * Runs before the views are bound, so it touches only billing objects; the purchase flow must
     * exist before any click reaches purchase(Sku).
     */
    @AfterInject
    void setup() {
        checkout = getDonateActivity().getCheckout();
        inventory = checkout.loadInventory();
        // purchase(Sku) passes checkout.getPurchaseFlow(), so this flow, with PurchaseListener,
        // receives every purchase result until onDestroy removes it.
        checkout.createPurchaseFlow(new PurchaseListener());
    }

    @AfterViews
    void setupViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no items and is attached to recyclerView only once the inventory
        // has loaded.
        List<SkuModel> models = new ArrayList<>();
        adapter = new SkuAdapter(models);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getDimension returns a float, and each += on the int Rect fields narrows it, so
                // a 8.5px padding adds 8 to every side of every item.
                float padding = getResources().getDimension(R.dimen.image_padding);
                outRect.left += padding;
                outRect.right += padding;
                outRect.top += padding;
                outRect.bottom += padding;
            }
        });
        recyclerView.addOnItemTouchListener(
                new RecyclerUtils.RecyclerItemClickListener(getActivity(), new RecyclerUtils.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // The position comes from the adapter, which holds the sorted list built
                        // in InventoryLoadedListener.
                        SkuModel sku = adapter.getItem(position);
                        purchase(sku);
                    }
                })
        );
        // Registered after the views exist, because the listener writes to adapter, recyclerView
        // and progressBar.
        inventory.whenLoaded(new InventoryLoadedListener());
    }

    @Override
    public void onDestroy() {
        // Removes the flow created in setup, so purchase results no longer reach this fragment's
        // listener after destruction.
        checkout.destroyPurchaseFlow();
        super.onDestroy();
    }

    private DonateActivity getDonateActivity() {
        return (DonateActivity) getActivity();
    }


    /**
     * An item not yet owned is bought; an owned one is consumed with its purchase token, which
     * frees it to be bought again.
     */
    private void purchase(SkuModel skuModel) {
        if (!skuModel.isPurchased()) {
            purchase(skuModel.getSku());
        } else {
            consume(skuModel.getToken(), new ConsumeListener());
        }
    }

    private void consume(final String token, final RequestListener<Object> onConsumed) {
        // Defers the request until the billing service is ready, so a click made before then is
        // not lost.
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.consume(token, onConsumed);
            }
        });
    }

    private void purchase(final Sku sku) {
        checkout.whenReady(new Checkout.ListenerAdapter() {
            @Override
            public void onReady(BillingRequests requests) {
                // No developer payload is sent; the result goes to the PurchaseListener through
                // the flow registered in setup.
                requests.purchase(sku, null, checkout.getPurchaseFlow());
            }
        });
    }


    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shared error path: any billing error not handled by a subclass shows the generic
     * unexpected-error message.
     */
    private abstract class BaseRequestListener<C> implements RequestListener<C> {
        @Override
        public void onError(int response, Exception e) {
            getDonateActivity().showError(R.string.unexpected_error);
        }
    }

    private class InventoryLoadedListener implements Inventory.Listener {
        @Override
        public void onLoaded(Inventory.Products products) {
            // Only the "inapp" product type is read; subscriptions are not offered here.
            final Inventory.Product product = products.get("inapp");
            if (product.supported) {
                List<SkuModel> productsList = new ArrayList(product.getSkus().size());
                for (Sku sku : product.getSkus()) {
                    // A SKU counts as owned only when a purchase in the PURCHASED state exists for
                    // it; its token is what consume later needs, and null marks it as not owned.
                    Purchase purchase = product.getPurchaseInState(sku, Purchase.State.PURCHASED);
                    SkuModel skuModel = SkuModel.create(sku, purchase != null ? purchase.token : null);
                    productsList.add(skuModel);
                }
                // Orders items by ascending price amount, so with amounts 1 and 3 the difference
                // is -2 and the cheaper item comes first.
                Collections.sort(productsList, new Comparator<SkuModel>() {
                    @Override
                    public int compare(SkuModel lhs, SkuModel rhs) {
                        return (int) (lhs.getSku().detailedPrice.amount - rhs.getSku().detailedPrice.amount);
                    }
                });
                adapter.replace(productsList);
                // Setting the adapter again on each reload is harmless, since it is the same
                // adapter already holding the replaced list.
                recyclerView.setAdapter(adapter);
            } else {
                getDonateActivity().showError(R.string.billing_not_supported);
            }
            // Runs on both the supported and unsupported paths, so the spinner never stays up
            // after loading.
            hideProgress();
        }
    }

    private class ConsumeListener extends BaseRequestListener<Object> {
        @Override
        public void onSuccess(Object o) {
            onConsumed();
        }

        private void onConsumed() {
            // Reloads the inventory so the consumed item shows as not owned and can be bought
            // again.
            inventory.load().whenLoaded(new InventoryLoadedListener());
        }

        @Override
        public void onError(int response, Exception e) {
            // 8: item not owned
            if (response == 8) {
                // Treated as success, because either way the item is no longer owned, and the list
                // is refreshed.
                onConsumed();
            } else {
                super.onError(response, e);
            }
        }
    }

    private class PurchaseListener extends BaseRequestListener<Purchase> {
        @Override
        public void onSuccess(Purchase purchase) {
            onPurchased();
        }

        private void onPurchased() {
            // The reload shows the new purchase as owned, so a second click consumes it instead of
            // buying again.
            inventory.load().whenLoaded(new InventoryLoadedListener());
            // The callback can arrive after the fragment has been detached, when getActivity
            // returns null.
            if (getDonateActivity() != null) {
                getDonateActivity().showMessage(R.string.thank_you_for_purchase);
            }
        }

        @Override
        public void onError(int response, Exception e) {
            // 7: item already owned
            if (response == 7) {
                // Treated as a completed purchase, so an already owned item still gets a reload
                // and a thank-you.
                onPurchased();
            } else {
                super.onError(response, e);
            }
        }
    }
}
