/*
 * Models a promotion block that reads the same "show" and "visual_configuration" keys as
 * PromotionConfig, but describes the styling of an original price, a product, a promotion price
 * and a top ribbon instead of a button. Gson fills the outer object and its nested
 * VisualConfiguration, which links to one object of each of the other nested classes. No field has
 * an initializer, so every reference stays null and every flag stays false until the JSON or a
 * setter sets it; callers must check each level before reading colours.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

public class PromotionParser {

    /**
     * Null when the key is absent, so getConfiguration can return null even when showPromotion is
     * true.
     */
    @SerializedName("visual_configuration")
    protected VisualConfiguration configuration;

    /**
     * Primitive, so an absent or unset value reads as false rather than null.
     */
    @SerializedName("show")
    protected boolean showPromotion;

    public VisualConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isShowPromotion() {
        return showPromotion;
    }

    public void setConfiguration(VisualConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setShowPromotion(boolean showPromotion) {
        this.showPromotion = showPromotion;
    }

    /**
     * Each nested class here is a non-static inner class, so every instance belongs to an
     * enclosing PromotionParser; they are plain holders with no logic.
     */
    public class OriginalPrice {

        @SerializedName("font_color")
        protected String fontColor;

        /**
         * Shares the "show" key name with the outer flag, but it is read from inside
         * original_price, so the two flags are independent.
         */
        @SerializedName("show")
        protected boolean showPrice;

        public String getFontColor() {
            return fontColor;
        }

        public boolean isShowPrice() {
            return showPrice;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public void setShowPrice(boolean showPrice) {
            this.showPrice = showPrice;
        }
    }

    /**
     * Carries only a font colour; the product entry has no background colour.
     */
    public class ProductConfig {

        @SerializedName("font_color")
        protected String fontColor;

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }
    }

    public class PromotionPrice {

        @SerializedName("background_color")
        protected String backgroundColor;

        @SerializedName("font_color")
        protected String fontColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }
    }

    /**
     * Unlike the price classes, also carries a message string, which has no SerializedName, so
     * Gson's default field naming applies to it.
     */
    public class Ribbon {

        @SerializedName("background_color")
        protected String backgroundColor;

        @SerializedName("font_color")
        protected String fontColor;

        protected String message;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getMessage() {
            return message;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Groups the four styled parts; each getter may return null when its key was missing.
     */
    public class VisualConfiguration {

        @SerializedName("original_price")
        protected OriginalPrice originalPrice;

        @SerializedName("product")
        protected ProductConfig productConfig;

        @SerializedName("promotion_price")
        protected PromotionPrice promotionPrice;

        @SerializedName("top_ribbon")
        protected Ribbon topRibbon;

        public OriginalPrice getOriginalPrice() {
            return originalPrice;
        }

        public ProductConfig getProductConfig() {
            return productConfig;
        }

        public PromotionPrice getPromotionPrice() {
            return promotionPrice;
        }

        public Ribbon getTopRibbon() {
            return topRibbon;
        }

        public void setOriginalPrice(OriginalPrice originalPrice) {
            this.originalPrice = originalPrice;
        }

        public void setProductConfig(ProductConfig productConfig) {
            this.productConfig = productConfig;
        }

        public void setPromotionPrice(PromotionPrice promotionPrice) {
            this.promotionPrice = promotionPrice;
        }

        public void setTopRibbon(Ribbon topRibbon) {
            this.topRibbon = topRibbon;
        }
    }
}
