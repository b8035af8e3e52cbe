/*
 * Collects exercise progress records in a list that Gson maps to the key "exercises". The
 * constructor starts with an empty list, so both add methods work right away. One add method
 * builds a FluenzExerciseProgressParser from an id and a result; the other appends an object that
 * is already built.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FluenzUserProgressParser {

    @SerializedName("exercises")
    private ArrayList<FluenzExerciseProgressParser> exercises;

    /**
     * Starting with a non-null list lets the add methods append at once; if setExercises is later
     * given null, they throw.
     */
    public FluenzUserProgressParser() {
        exercises = new ArrayList<>();
    }

    //----------------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------------

    public ArrayList<FluenzExerciseProgressParser> getExercises() {
        return exercises;
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setExercises(ArrayList<FluenzExerciseProgressParser> exercises) {
        this.exercises = exercises;
    }

    /**
     * Appends without looking for an existing id, so two calls with the same id leave two entries.
     */
    public void addExerciseProgress(String id, String result) {

        FluenzExerciseProgressParser parser = new FluenzExerciseProgressParser();

        parser.setId(id);
        parser.setResult(result);

        exercises.add(parser);
    }

    /**
     * Adds the given object itself, so later changes to it show in this list; a null argument
     * becomes a null element, since ArrayList accepts null.
     */
    public void addExerciseProgress(FluenzExerciseProgressParser parser) {
        exercises.add(parser);
    }

    //----------------------------------------------------------------------------------------------
    // Override methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return "FluenzUserProgressParser{" +
                "exercises=" + exercises +
                '}';
    }
}
