/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3), which the start
 * and the tests register for the billing intent as the Play Store would. It sells nothing: it
 * answers with the catalogue it is handed, holds no purchases and answers every buy request
 * unpaid. Only a test's own markBought call records a purchase, which it then reports unsigned.
 */
package com.malinskiy.android.xkcd.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Bought SKUs by purchase token. */
    private final Map<String, String> bought = new LinkedHashMap<>();
    private boolean supported = true;

    /**
     * Registers a new stand-in for the billing intent of the app. A bind that the app asked for
     * before is answered first, without the service, as if the Play Store came later.
     */
    public static BillingStandIn register(Application application) {
        shadowOf(Looper.getMainLooper()).idle();
        BillingStandIn service = new BillingStandIn();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), service);
        return service;
    }

    /** Adds a product to the catalogue; the price is in micros of US dollars. */
    public BillingStandIn sell(String sku, String title, long priceMicros) throws JSONException {
        catalogue.put(sku, new JSONObject()
                .put("productId", sku)
                .put("type", "inapp")
                .put("title", title)
                .put("description", title)
                .put("price", String.format("$%.2f", priceMicros / 1e6))
                .put("price_amount_micros", priceMicros)
                .put("price_currency_code", "USD"));
        return this;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public synchronized void markBought(String sku) {
        bought.put("token-" + sku, sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion and type are ignored here, so every API level and product type get the same
        // answer, whereas the Play service answers according to both.
        return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku).toString());
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        // No BUY_INTENT is put in the bundle, so a purchase screen can never open. The Play
        // service answers an unowned SKU with RESULT_OK and a pending intent for its purchase
        // flow.
        return response(bought.containsValue(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> purchase : bought.entrySet()) {
            try {
                // purchaseTime is fixed at 0, whereas the Play service reports the purchase time
                // in milliseconds.
                data.add(new JSONObject()
                        .put("productId", purchase.getValue())
                        .put("packageName", packageName)
                        .put("purchaseTime", 0)
                        .put("purchaseState", 0)
                        .put("purchaseToken", purchase.getKey())
                        .toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            skus.add(purchase.getValue());
            signatures.add("");
        }
        // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is returned, so all
        // purchases come in one page, whereas the Play service may split them across calls.
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return bought.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
