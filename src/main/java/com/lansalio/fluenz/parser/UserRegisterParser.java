/*
 * Holds a Gson-deserialized registration response: an error list whose first entry is a numeric
 * code string and whose second is a message, an optional message field, and the returned "uid".
 * getErrorType turns the code into an ErrorCode.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserRegisterParser {

	/**
	 * NONE means the error list was null or empty; UNKNOWN covers any code that getErrorType does
	 * not match.
	 */
	public enum ErrorCode {
		INVALID_EMAIL, INVALID_PASSWORD, EMAIL_ALREADY_REGISTERED, UNKNOWN, NONE, MAINTENANCE
	}

	@SerializedName("error")
	private ArrayList<String> mError;
	private String message;
	@SerializedName("uid")
	private Integer mFluenzId;

	public ArrayList<String> getError() {
		return mError;
	}

	public String getErrorMessage() {
		// The message follows the error code in the list
		if (this.mError != null && this.mError.size() > 1) {
			return this.mError.get(1);
		}
		return null;
	}

	public ErrorCode getErrorType() {
		// Only the first entry is compared, as an exact string: ["-74", "..."] gives
		// INVALID_EMAIL, while "-1" or " -74" gives UNKNOWN.
		if (this.mError != null && this.mError.size() > 0) {
			String code = this.mError.get(0);
			if (code.equals("-49")) {
				return ErrorCode.EMAIL_ALREADY_REGISTERED;
			} else if (code.equals("-74")) {
				return ErrorCode.INVALID_EMAIL;
			} else if (code.equals("-75")) {
				return ErrorCode.INVALID_PASSWORD;
			} else if (code.equals("-50")) {
				return ErrorCode.MAINTENANCE;
			} else {
				return ErrorCode.UNKNOWN;
			}
		}
		return ErrorCode.NONE;
	}

	public Integer getFluenzId() {
		return mFluenzId;
	}

	public String getMessage() {
		return message;
	}

	public void setError(ArrayList<String> mError) {
		this.mError = mError;
	}

	public void setFluenzId(Integer mFluenzId) {
		this.mFluenzId= mFluenzId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
