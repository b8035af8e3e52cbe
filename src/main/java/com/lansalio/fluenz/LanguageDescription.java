/*
 * Fixes a display name, a trial flag and a drawable for each language id. Several ids share a name
 * and a picture and differ only in the trial flag, as FR and FN do. The display name alone
 * therefore does not identify an entry.
 */
package com.lansalio.fluenz;

/**
 * The course languages, named by their Fluenz ids as the server sends them, with the name shown to
 * the user, whether a trial of it is offered, and its picture.
 */
public enum LanguageDescription {
    FR("French", true, R.drawable.language_french),
    FN("French", false, R.drawable.language_french),
    GE("German", true, R.drawable.language_german),
    IT("Italian", true, R.drawable.language_italian),
    MA("Mandarin", false, R.drawable.language_mandarin),
    MN("Mandarin", true, R.drawable.language_mandarin),
    PO("Portuguese", true, R.drawable.language_portuguese),
    SS("Spanish (Spain)", true, R.drawable.language_spanish),
    SP("Spanish (Latin America)", true, R.drawable.language_spanish),
    SN("Spanish", false, R.drawable.language_spanish);

    private final String name;
    private final boolean trial;
    private final int imageResid;

    LanguageDescription(String name, boolean trial, int imageResid) {
        this.name = name;
        this.trial = trial;
        this.imageResid = imageResid;
    }

    /**
     * Returns the display text, not the constant's name(); name() gives the id, such as FR.
     */
    public String getName() {
        return name;
    }

    public boolean isTrial() {
        return trial;
    }

    public int getImageResid() {
        return imageResid;
    }
}
