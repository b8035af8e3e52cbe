/*
 * Wraps a list of PurchaseParser entries; the no-argument constructor leaves the list null, and
 * the other stores the given list reference.
 */
package com.lansalio.fluenz.parser;

import java.util.List;

public class PurchasesParser {

    protected List<PurchaseParser> purchases;

    public PurchasesParser() {
    }

    public List<PurchaseParser> getPurchases() {
        return purchases;
    }

    public void setPurchases(List<PurchaseParser> purchases) {
        this.purchases = purchases;
    }

    public PurchasesParser(List<PurchaseParser> purchases) {
        this.purchases = purchases;
    }
}
