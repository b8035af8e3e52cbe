/*
 * Receives an RxJava result, casts it to RelatedProductsParser and hands it with the captured
 * activity to PurchaseActivity.handleRelatedProductsResult; a value of another type throws
 * ClassCastException.
 */
package com.lansalio.fluenz.activity;

import com.lansalio.fluenz.parser.RelatedProductsParser;

import io.reactivex.functions.Consumer;

public final class PurchaseRelatedProductsConsumer implements Consumer {
    public final PurchaseActivity purchaseActivity;

    public PurchaseRelatedProductsConsumer(PurchaseActivity purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object relatedProducts) {
        PurchaseActivity.handleRelatedProductsResult(this.purchaseActivity, (RelatedProductsParser) relatedProducts);
    }
}
