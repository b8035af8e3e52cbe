/*
 * Deserialization target for the "usersExerciseProgress" JSON object, a map from string keys to
 * ExerciseAnswersParser values, exposed under the getExerciseAnswers and setExerciseAnswers names.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class UsersProgressParser {

	@SerializedName("usersExerciseProgress")
	private HashMap<String, ExerciseAnswersParser> usersExerciseProgress;

	/**
	 * Gson calls this no-argument constructor, so a payload without the key leaves an empty map
	 * instead of null.
	 */
	public UsersProgressParser() {
		this.usersExerciseProgress = new HashMap<String, ExerciseAnswersParser>();
	}

	public HashMap<String, ExerciseAnswersParser> getExerciseAnswers() {
		return this.usersExerciseProgress;
	}

	public void setExerciseAnswers(
			HashMap<String, ExerciseAnswersParser> usersExerciseProgress) {
		this.usersExerciseProgress = usersExerciseProgress;
	}

	@Override
	public String toString() {
		return "UsersProgressParser{ exerciseAnswers=" + this.usersExerciseProgress + "}";
	}
}
