/*
 * Shows one discounted product as a FlexibleAdapter row in the product_deal_item layout. It wraps
 * the deal's ProductItem with the regular price as text, the same price as a number and the
 * store's SkuDetails. The colours and the choice to show the regular price are set after
 * construction and take effect only the next time the row is bound. The row's identity comes from
 * the wrapped product's id.
 */
package com.lansalio.fluenz.adapter;

import android.graphics.Paint;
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
 * A row of the store's deals: the deal's product and price, beside the regular price it replaces,
 * in the promotion's colours.
 */
public class ProductDealItem extends AbstractFlexibleItem<ProductDealItem.DealHolder> {
    private final ProductItem deal;
    private final String originalPrice;
    /**
     * The regular price as a plain number. Zero or less hides the struck-through price.
     */
    private final float originalPriceSansCurrency;
    private final SkuDetails skuDetails;
    /**
     * False until it is set, so the regular price stays hidden by default.
     */
    private boolean showOriginalPrice;
    /**
     * A colour left unset stays 0, which Android draws as fully transparent.
     */
    private int dealPriceColor;
    private int dealPriceBgColor;
    private int dealTitleColor;
    private int originalPriceColor;

    public ProductDealItem(ProductItem deal, String originalPrice, float originalPriceSansCurrency, SkuDetails skuDetails) {
        this.deal = deal;
        this.originalPrice = originalPrice;
        this.originalPriceSansCurrency = originalPriceSansCurrency;
        this.skuDetails = skuDetails;
    }

    public String getId() { return deal.getId(); }
    public boolean getOwned() { return deal.getOwned(); }
    public SkuDetails getSkuDetails() { return skuDetails; }
    public void setShowOriginalPrice(boolean showOriginalPrice) { this.showOriginalPrice = showOriginalPrice; }
    public void setDealPriceColor(int dealPriceColor) { this.dealPriceColor = dealPriceColor; }
    public void setDealPriceBgColor(int dealPriceBgColor) { this.dealPriceBgColor = dealPriceBgColor; }
    public void setDealTitleColor(int dealTitleColor) { this.dealTitleColor = dealTitleColor; }
    public void setOriginalPriceColor(int originalPriceColor) { this.originalPriceColor = originalPriceColor; }

    @Override
    public boolean equals(Object other) {
        // Two rows are equal when their wrapped products share an id, so the adapter can match an
        // updated row to the one it replaces. hashCode uses the same id.
        return other instanceof ProductDealItem && getId().equals(((ProductDealItem) other).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.product_deal_item;
    }

    @Override
    public DealHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new DealHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, DealHolder holder, int position, List<Object> payloads) {
        holder.title.setText(deal.getTitle());
        holder.title.setTextColor(dealTitleColor);
        // An owned product shows the store_owned text in place of its deal price.
        holder.price.setText(deal.getOwned() ? holder.itemView.getContext().getString(R.string.store_owned) : deal.getPrice());
        holder.price.setTextColor(dealPriceColor);
        holder.price.setBackgroundColor(dealPriceBgColor);
        holder.originalPrice.setText(originalPrice);
        holder.originalPrice.setTextColor(originalPriceColor);
        // The strike-through flag is ORed onto the view's current paint flags, so the flags it
        // already has are kept.
        holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Both conditions must hold. For example, showOriginalPrice set to true with a numeric
        // price of 0 still hides the regular price.
        holder.originalPrice.setVisibility(showOriginalPrice && originalPriceSansCurrency > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up the three text views once, when the row is created, so binding does not search the
     * layout again.
     */
    public static class DealHolder extends FlexibleViewHolder {
        final TextView title;
        final TextView price;
        final TextView originalPrice;

        public DealHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.product_title);
            price = view.findViewById(R.id.product_price);
            originalPrice = view.findViewById(R.id.product_original_price);
        }
    }
}
