/*
 * Holds one flashcard's drill id, audio URL, question text and list of accepted answers, along
 * with its type, all set through setters. isValid decides whether a card can be used. The session
 * id is worked out from the drill id rather than stored.
 */
package com.lansalio.fluenz.domain;

import com.lansalio.fluenz.view.FlashcardType;

import java.util.ArrayList;

/**
 * One card: the text in the user's language, its answers in the language learnt, and the audio
 * that says it.
 */
public class Flashcard {
    private String drillId;
    private String audioUrl;
    private String mainLanguangeText;
    private ArrayList<String> learningLanguageText;
    private FlashcardType type;
    private boolean answerShown;

    public String getDrillId() {
        return drillId;
    }

    public void setDrillId(String drillId) {
        this.drillId = drillId;
    }

    /** The session's id: the first five characters of the drill's id (language, level, session). */
    public String getSessionId() {
        // For example, the drill id "ABCDEFG" gives "ABCDE". Ids shorter than five characters, and
        // null, come back unchanged.
        return drillId == null || drillId.length() < 5 ? drillId : drillId.substring(0, 5);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getMainLanguangeText() {
        return mainLanguangeText;
    }

    public void setMainLanguangeText(String mainLanguangeText) {
        this.mainLanguangeText = mainLanguangeText;
    }

    public ArrayList<String> getLearningLanguageText() {
        return learningLanguageText;
    }

    public void setLearningLanguageText(ArrayList<String> learningLanguageText) {
        // The list is kept as given, not copied, so later changes to it show in the card.
        this.learningLanguageText = learningLanguageText;
    }

    public FlashcardType getType() {
        return type;
    }

    public void setType(FlashcardType type) {
        this.type = type;
    }

    public boolean isAnswerShown() {
        return answerShown;
    }

    /** A card needs its question and at least one answer. */
    public boolean isValid() {
        // A question made only of spaces counts as missing. The answers are only checked for being
        // a non-empty list; the entries themselves are not checked.
        return mainLanguangeText != null && !mainLanguangeText.trim().isEmpty()
                && learningLanguageText != null && !learningLanguageText.isEmpty();
    }
}
