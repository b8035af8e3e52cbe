/*
 * Stand-in for Google Play Billing (not served by any registry here): the details of one product of the store's catalogue.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String title, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        // Here this gives, for example, EUR 4.99 for 4990000 micros; Google Play Billing returns
        // the store's formatted price.
        return String.format(java.util.Locale.US, "%s %.2f", priceCurrencyCode, priceAmountMicros / 1000000.0);
    }
}
