/*
 * Gson model of the reply to a progress upload. It holds an error list and per-session results,
 * each with a session id, the user's progress and an exercise count.
 */
package com.lansalio.fluenz.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SendProgressResult {
    List<String> error;
    List<SessionResult> sessions;

    public List<String> getError() {
        return error;
    }

    public List<SessionResult> getSessions() {
        return sessions;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public void setSessions(List<SessionResult> sessions) {
        this.sessions = sessions;
    }

    /**
     * Only sessions are printed; the error list is left out.
     */
    @Override
    public String toString() {
        return "SendProgressResult{" +
                "sessions=[" + sessions +
                "]}";
    }

    /**
     * Success means there is no error list at all and a sessions list is present. An empty error
     * list still counts as failure, and an empty sessions list counts as success.
     */
    public boolean wasSuccess() {
        return error == null && sessions != null;
    }

    /**
     * One session's entry in the reply. The three boxed fields stay null when their JSON keys are
     * missing.
     */
    public static class SessionResult {
        @SerializedName("id")
        protected String sessionId;

        @SerializedName("progress_user")
        protected Integer userProgress;

        @SerializedName("exercises_user")
        protected Integer totalExercises;

        /**
         * With no SerializedName, Gson maps this from a JSON key named visited, and it stays false
         * when that key is absent.
         */
        protected boolean visited;

        public String getSessionId() {
            return sessionId;
        }

        public Integer getTotalExercises() {
            return totalExercises;
        }

        public Integer getUserProgress() {
            return userProgress;
        }

        public boolean isVisited() {
            return visited;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setTotalExercises(Integer totalExercises) {
            this.totalExercises = totalExercises;
        }

        public void setUserProgress(Integer userProgress) {
            this.userProgress = userProgress;
        }

        public void setVisited(boolean visited) {
            this.visited = visited;
        }

        @Override
        public String toString() {
            return "{" +
                    "sessionId='" + sessionId + '\'' +
                    ", userProgress=" + userProgress +
                    ", totalExercises=" + totalExercises +
                    ", visited=" + visited +
                    '}';
        }
    }
}
