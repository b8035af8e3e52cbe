/*
 * Represents one store product as a row in FlexibleAdapter lists. It holds the id, title,
 * formatted price, numeric price, currency, ownership, a deal flag and the store's SkuDetails.
 * Price, currency and ownership can change after creation, while the id, title and deal flag stay
 * fixed. Equality depends on the id alone, so a row keeps its identity when its price or ownership
 * changes.
 */
package com.lansalio.fluenz.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.lansalio.fluenz.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A store product with its price; a row of the store's product list, and kept in the preferences
 * (as JSON, without the store's details) to price later activations.
 */
public class ProductItem extends AbstractFlexibleItem<ProductItem.ProductHolder> {
    private final String id;
    private final String title;
    private String price;
    private boolean owned;
    private final boolean deal;
    /**
     * The price as a number, without the currency text, kept next to the formatted string in
     * price.
     */
    private float priceSansCurrency;
    private String currency;
    /**
     * Marked transient, so serializers that honour the keyword leave this field out, and a product
     * rebuilt that way holds null here.
     */
    private final transient SkuDetails skuDetails;

    public ProductItem(String id, String title, String price, boolean owned, boolean deal, float priceSansCurrency,
                       String currency, SkuDetails skuDetails) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.owned = owned;
        this.deal = deal;
        this.priceSansCurrency = priceSansCurrency;
        this.currency = currency;
        this.skuDetails = skuDetails;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public boolean getOwned() { return owned; }
    public void setOwned(boolean owned) { this.owned = owned; }
    public float getPriceSansCurrency() { return priceSansCurrency; }
    public void setPriceSansCurrency(float priceSansCurrency) { this.priceSansCurrency = priceSansCurrency; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public SkuDetails getSkuDetails() { return skuDetails; }

    @Override
    public boolean equals(Object other) {
        // Only the id is compared, so two items with different prices but the same id count as the
        // same product.
        return other instanceof ProductItem && id.equals(((ProductItem) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.product_item;
    }

    @Override
    public ProductHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ProductHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProductHolder holder, int position, List<Object> payloads) {
        holder.title.setText(title);
        // An owned product shows the store_owned text instead of its price and is drawn at half
        // opacity.
        holder.price.setText(owned ? holder.itemView.getContext().getString(R.string.store_owned) : price);
        holder.itemView.setAlpha(owned ? 0.5f : 1f);
    }

    /**
     * Finds the title and price views once for each created row.
     */
    public static class ProductHolder extends FlexibleViewHolder {
        final TextView title;
        final TextView price;

        public ProductHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.product_title);
            price = view.findViewById(R.id.product_price);
        }
    }
}
