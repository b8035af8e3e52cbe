/*
 * Gson model for an activation response. The top level carries an error list, an id and one
 * purchase, and the purchase carries a product id plus a PurchasesData block with the order and
 * its validity flags. Lombok generates the annotated getters and setters, and the hand-written
 * setters cover the fields that only have @Getter.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ActivationResultParser {

    /**
     * Per-purchase outcome. The boolean fields fall back to false when their JSON key is absent,
     * and the String and Integer fields fall back to null.
     */
    public static class PurchasesData {

        public static final int ALREADY_ACTIVATED_WITH_ANOTHER_USER = -60;
        public static final int ALREADY_HAVE_THIS_PRODUCT = -90;

        @Getter
        @SerializedName("order_id")
        protected String orderId;
        @Getter
        @SerializedName("first_activation_user_email")
        protected String alreadyActivatedUserEmail;
        @Getter
        @SerializedName("language_id")
        protected String languageId;
        @Setter
        @Getter
        @SerializedName("first_level_id")
        protected String firstLevelId;
        /**
         * Integer rather than int, so a response without "invalid_reason_code" leaves null here
         * instead of 0.
         */
        @Getter
        @SerializedName("invalid_reason_code")
        protected Integer invalidCode;
        @Getter
        @Setter
        @SerializedName("valid_transaction")
        protected boolean validActivation;
        @Getter
        @SerializedName("first_time_validation")
        protected boolean firstTimeActivation;

        public void setAlreadyActivatedUserEmail(String alreadyActivatedUserEmail) {
            this.alreadyActivatedUserEmail = alreadyActivatedUserEmail;
        }

        public void setFirstTimeActivation(boolean firstTimeActivation) {
            this.firstTimeActivation = firstTimeActivation;
        }

        public void setInvalidCode(Integer invalidCode) {
            this.invalidCode = invalidCode;
        }

        public void setLanguageId(String languageId) {
            this.languageId = languageId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

    }

    /**
     * Wraps the PurchasesData together with the product id it belongs to.
     */
    public static class PurchasesResult {
        @Getter
        @Setter
        protected PurchasesData data;
        @Getter
        @SerializedName("product_id")
        protected String productId;

        public void setProductId(String productId) {
            this.productId = productId;
        }

    }

    public static final int PRODUCT_DOESNT_EXISTS = -30;
    /**
     * Read from the JSON key "error", which matches the field name. It stays null when the
     * response has no such key.
     */
    @Getter
    @Setter
    protected List<String> error;
    @Getter
    @SerializedName("fluenz_id")
    protected String fluenzId;
    /**
     * Read from the JSON key "purchase". It is null when that key is missing, so callers must
     * check before calling getData().
     */
    @Getter
    @Setter
    protected PurchasesResult purchase;

    public void setFluenzId(String fluenzId) {
        this.fluenzId = fluenzId;
    }

    /**
     * Static accessor that returns the constant above.
     */
    public static int getProductDoesntExists() {
        return PRODUCT_DOESNT_EXISTS;
    }

}
