/*
 * Reads the result of a user deletion request: a message on success, or an error list whose first
 * entry is compared with fixed codes.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDeleteResultParser {

    @SerializedName("error")
    protected List<String> error;

    protected String message;

    public List<String> getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public boolean isAuthError() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-30");
    }

    public boolean isMaintenance() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-50");
    }

    /**
     * Needs both a message and no error list at all; a response with a message and an empty error
     * list still counts as a failure.
     */
    public boolean isSuccess() {
        return this.message != null && this.error == null;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Like the checks above, true only when the first error entry equals "-109".
     */
    public boolean userHasPurchases() {
        return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-109");
    }
}
