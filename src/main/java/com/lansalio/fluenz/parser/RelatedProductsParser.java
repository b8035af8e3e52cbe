/*
 * Carries a related-products response: an error list, a list of products and a PromotionParser
 * with the promotion styling. getErrorMessage returns the second error entry. The product entries
 * are static nested objects that carry ids, an order and an ownership flag.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RelatedProductsParser {
    @SerializedName("error")
    private ArrayList<String> mError;
    @SerializedName("products")
    private ArrayList<ProductParser> mProducts;
    @SerializedName("promotion")
    protected PromotionParser promotionConfiguration;
    private String message;

    public RelatedProductsParser() {
    }

    public ArrayList<String> getError() {
        return mError;
    }

    /**
     * Returns the second error entry only when at least two entries exist: ["-30", "text"] gives
     * "text", while ["-30"], an empty list or null gives null.
     */
    public String getErrorMessage() {
        if (this.mError != null && this.mError.size() > 1) {
            return this.mError.get(1);
        }
        return null;
    }

    public String getMessage() {
        return this.message;
    }

    public ArrayList<ProductParser> getProducts() {
        return mProducts;
    }

    public PromotionParser getPromotionConfiguration() {
        return promotionConfiguration;
    }

    public void setError(ArrayList<String> error) {
        mError = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProducts(ArrayList<ProductParser> products) {
        mProducts = products;
    }

    public void setPromotionConfiguration(PromotionParser promotionConfiguration) {
        this.promotionConfiguration = promotionConfiguration;
    }

    /**
     * Static nested, unlike the inner classes of the promotion models, so it can be created
     * without a RelatedProductsParser.
     */
    public static class ProductParser {
        @SerializedName("product_id")
        private String productId;
        @SerializedName("promotion_product_id")
        private String promotionId;
        /**
         * Boxed, so it is null when the server omits the sequence; owned below is primitive and
         * defaults to false.
         */
        private Integer sequence;
        private boolean owned;

        public String getProductId() {
            return productId;
        }

        public String getPromotionId() {
            return promotionId;
        }

        public Integer getSequence() {
            return sequence;
        }

        public boolean isOwned() {
            return owned;
        }

        public void setOwned(boolean owned) {
            this.owned = owned;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        public void setSequence(Integer sequence) {
            this.sequence = sequence;
        }
    }
}
