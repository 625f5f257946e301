/*
 * Stand-in for Google Play Billing (see BillingClient): a product on sale.
 */
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
