/*
 * Holds the flashcard language list and an optional error array returned by the server. Each
 * language entry is a FlashcardsBackground with an id, an active flag and a background image URL.
 * isAuthError reads the first error element to recognise one specific code.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlashcardsData {

    /**
     * This field is package-private and has no annotation, so Gson binds it to the key "languages"
     * by its field name.
     */
    List<FlashcardsBackground> languages;

    @SerializedName("error")
    protected List<String> error;

    public List<String> getError() {
        return error;
    }

    public List<FlashcardsBackground> getLanguages() {
        return languages;
    }

    /**
     * Returns true only when error has at least one element and the first element equals the
     * string "-30". A null or empty list returns false. For example, ["-30", "msg"] gives true and
     * ["30"] gives false.
     */
    public boolean isAuthError() { return (error != null && error.size() >0 && error.get(0).equals("-30")); }

    public void setError(List<String> error) {
        this.error = error;
    }

    public void setLanguages(List<FlashcardsBackground> languages) {
        this.languages = languages;
    }

    /**
     * One entry of languages. active is a primitive boolean, so a missing key reads as false.
     */
    public class FlashcardsBackground {
        String id;
        boolean active;

        @SerializedName("background_image")
        String backgroundUrl;

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public String getId() {
            return id;
        }

        public boolean isActive(){
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

    }
}
