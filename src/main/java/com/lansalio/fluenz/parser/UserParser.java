/*
 * Carries a user response: account id, name and token, activation and in-app purchase counts, an
 * app version code, an origin, a list of languages, an optional promotion and an error list with
 * its message. Errors follow the same layout as in SessionDrillsParser, with a code at the first
 * position and a message at the second. The numeric fields are boxed, so any of them may be null
 * when the server omits it.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserParser {

    /**
     * Boxed like the other counts, so an absent user_activations stays null rather than 0.
     */
    @SerializedName("user_activations")
    private Integer activations;

    @SerializedName("error")
    private ArrayList<String> error;

    @SerializedName("user_id")
    private Integer id;

    @SerializedName("languages")
    private ArrayList<LanguageParser> languages;

    @SerializedName("message")
    private String message;

    @SerializedName("mobile_iaps")
    private Integer mobileIaps;

    @SerializedName("user_name")
    private String name;

    @SerializedName("origin")
    private String origin;

    /**
     * Uses PromotionConfig, the button-style model, not the PromotionParser used for related
     * products; it is null when the key is absent.
     */
    @SerializedName("promotion")
    private PromotionConfig promotion;

    @SerializedName("token")
    private String token;

    /**
     * Read from the "version_app" key; it stays null when that key is missing.
     */
    @SerializedName("version_app")
    private Integer versionCode;

    public UserParser() {
    }

    public Integer getActivations() {
        return activations;
    }

    public ArrayList<String> getError() {
        return error;
    }

    /**
     * Returns the first error entry, or null for a null or empty list.
     */
    public String getErrorCode() {
        return (this.error != null && this.error.size() > 0) ? this.error.get(0) : null;
    }

    /**
     * Returns the second entry only when at least two exist, so ["-30"] yields null here while
     * getErrorCode yields "-30".
     */
    public String getErrorMessage() {
        return (this.error != null && this.error.size() > 1) ? this.error.get(1) : null;

    }

    public Integer getId() {
        return id;
    }

    public ArrayList<LanguageParser> getLanguages() {
        return languages;
    }

    public String getMessage() {
        return message;
    }

    public Integer getMobileIaps() {
        return mobileIaps;
    }

    public String getName() {
        return name;
    }

    public String getOrigin() {
        return origin;
    }

    public PromotionConfig getPromotion() {
        return promotion;
    }

    public String getToken() {
        return token;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setActivations(Integer activations) {
        this.activations = activations;
    }

    public void setError(ArrayList<String> error) {
        this.error = error;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLanguages(ArrayList<LanguageParser> languages) {
        this.languages = languages;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobileIaps(Integer mobileIaps) {
        this.mobileIaps = mobileIaps;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPromotion(PromotionConfig promotion) {
        this.promotion = promotion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Omits versionCode and promotion; every other field, including the error list, is printed.
     */
    @Override
    public String toString() {
        return "UserParser{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", activations=" + activations +
                ", error=" + error +
                ", message='" + message + '\'' +
                ", languages=" + languages +
                ", origin='" + origin + '\'' +
                ", mobileIaps=" + mobileIaps +
                '}';
    }
}
