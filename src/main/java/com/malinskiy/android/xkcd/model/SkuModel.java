/*
 * Pairs a billing Sku with an optional purchase token, and a non-null token marks the item as
 * purchased.
 */
package com.malinskiy.android.xkcd.model;

import org.solovyev.android.checkout.Sku;

public class SkuModel {
    private final Sku sku;
    private final String token;

    private SkuModel(Sku sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public static SkuModel create(Sku sku, String token) {
        return new SkuModel(sku, token);
    }

    /**
     * Cuts the title at its first '(' and drops one space before it. For "Coffee (App)" the '(' is
     * at index 7, index 6 is a space, so "Coffee" comes back. With no '(' or a '(' at index 0, the
     * title is returned unchanged.
     */
    public static String getTitle(Sku sku) {
        int parenthesis = sku.title.indexOf("(");
        if(parenthesis>0) {
            if (sku.title.charAt(parenthesis - 1) == ' ')
                return sku.title.substring(0, parenthesis - 1);
            else
                return sku.title.substring(0, parenthesis);
        } else return sku.title;
    }

    public boolean isPurchased() {
        return token != null;
    }

    public Sku getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
