/*
 * Mutable Gson model that the app fills through setters before serialising it. price is a
 * primitive float, so an unset price is written as 0.0 rather than left out.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A store purchase as it is sent to the server to be validated and activated.
 */
@Getter
@Setter
public class PurchaseParser {
    @SerializedName("productId")
    private String productId;
    @SerializedName("token")
    private String token;
    @SerializedName("price")
    private float price;
    @SerializedName("currency")
    private String currency;
}
