/*
 * Holds one pick-text exercise: a question given as text and as audio, the answer, a list of other
 * answers and a sequence. @SerializedName maps the snake_case JSON keys, such as question_text and
 * other_answers, onto camelCase fields. A field can therefore be renamed without changing which
 * JSON key it reads, while editing an annotation changes the key. The answer and the other answers
 * are kept apart here, and the class does no mixing or ordering of the choices.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represent the object from the server with the exercise
 */
public class ExercisePickTextParser {

    @SerializedName("answer")
    private String answer;

    /**
     * Holds the choices besides answer, so a full list of choices is answer plus these; the field
     * is null when the key is missing.
     */
    @SerializedName("other_answers")
    private ArrayList<String> otherAnswers;

    @SerializedName("question_audio")
    private String questionAudio;

    @SerializedName("question_text")
    private String questionText;

    @SerializedName("sequence")
    private String sequence;

    /**
     * Empty constructor for Gson; all fields start null.
     */
    public ExercisePickTextParser() {

    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public String getAnswer() {
        return answer;
    }

    public ArrayList<String> getOtherAnswers() {
        return otherAnswers;
    }

    public String getQuestionAudio() {
        return questionAudio;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getSequence() {
        return sequence;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setOtherAnswers(ArrayList<String> otherAnswers) {
        this.otherAnswers = otherAnswers;
    }

    public void setQuestionAudio(String questionAudio) {
        this.questionAudio = questionAudio;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // otherAnswers is printed with ArrayList's own toString, for example [uno, dos], and
        // without the quotes that the string fields get.
        return "ExercisePickTextParser{" +
                "sequence='" + sequence + '\'' +
                ", questionText='" + questionText + '\'' +
                ", questionAudio='" + questionAudio + '\'' +
                ", answer='" + answer + '\'' +
                ", otherAnswers=" + otherAnswers +
                '}';
    }
}
