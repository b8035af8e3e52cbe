/*
 * Collects the flashcard wizard's choices and implements Parcelable so they can pass between
 * Android components. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order: the two ids, the session list, then the mode and the type as enum ordinals, with -1
 * standing for null.
 */
package com.lansalio.fluenz.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansalio.fluenz.view.FlashcardMode;
import com.lansalio.fluenz.view.FlashcardType;

import java.util.ArrayList;
import java.util.List;

/**
 * What the flashcard wizard chose: a language, a level, its sessions, the card type and the order.
 */
public class FlashcardTemplate implements Parcelable {
    private String languageFluenzId;
    private String levelFluenzId;
    /**
     * Final and created empty, so the Parcel constructor can read the stored list straight into
     * it.
     */
    private final ArrayList<String> sessionsFluenzId = new ArrayList<>();
    private FlashcardMode mode;
    private FlashcardType type;

    public FlashcardTemplate() {
    }

    protected FlashcardTemplate(Parcel in) {
        languageFluenzId = in.readString();
        levelFluenzId = in.readString();
        in.readStringList(sessionsFluenzId);
        int modeOrdinal = in.readInt();
        // Enums travel as ordinals, so the writing and reading sides must see the same enum order.
        // An ordinal of -1 maps back to null.
        mode = modeOrdinal < 0 ? null : FlashcardMode.values()[modeOrdinal];
        int typeOrdinal = in.readInt();
        type = typeOrdinal < 0 ? null : FlashcardType.values()[typeOrdinal];
    }

    public static final Creator<FlashcardTemplate> CREATOR = new Creator<FlashcardTemplate>() {
        @Override
        public FlashcardTemplate createFromParcel(Parcel in) {
            return new FlashcardTemplate(in);
        }

        @Override
        public FlashcardTemplate[] newArray(int size) {
            return new FlashcardTemplate[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageFluenzId);
        dest.writeString(levelFluenzId);
        dest.writeStringList(sessionsFluenzId);
        dest.writeInt(mode == null ? -1 : mode.ordinal());
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void clearSessions() {
        sessionsFluenzId.clear();
    }

    /**
     * Duplicates are not checked, so adding a session twice keeps both entries.
     */
    public void addSession(String sessionFluenzId) {
        sessionsFluenzId.add(sessionFluenzId);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the template.
     */
    public List<String> getSessionsFluenzId() {
        return sessionsFluenzId;
    }

    public String getLanguageFluenzId() {
        return languageFluenzId;
    }

    public void setLanguageFluenzId(String languageFluenzId) {
        this.languageFluenzId = languageFluenzId;
    }

    public String getLevelFluenzId() {
        return levelFluenzId;
    }

    public void setLevelFluenzId(String levelFluenzId) {
        this.levelFluenzId = levelFluenzId;
    }

    public FlashcardMode getMode() {
        return mode;
    }

    public void setMode(FlashcardMode mode) {
        this.mode = mode;
    }

    public FlashcardType getType() {
        return type;
    }

    public void setType(FlashcardType type) {
        this.type = type;
    }
}
