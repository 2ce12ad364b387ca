// Stand-in for Play Billing product details: a sku and its price. The stand-in store knows no
// products, so it never makes one; the class is here for the callers to compile.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
