/*
 * Models a statistics response as Gson reads it: an error list and message, a user, a last
 * bookmark, three Card summaries, a personal best and a list of stats entries. Each nested class
 * checks its own required fields through isValid, all of them built on notNullnotEmpty. The outer
 * isValid combines these checks so a caller can tell a complete response from a partial one.
 * isAuthError, isMaintenance and isNoData read only the first error code, so they still work when
 * every other field is missing.
 */
package com.lansalio.fluenz.parser;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyDataParser {

	/**
	 * Error codes as strings; isAuthError, isMaintenance and isNoData compare only the first
	 * element.
	 */
	@SerializedName("error")
	protected List<String> error;
	@SerializedName("last_three_visits")
	protected Card last3Visits;
	@SerializedName("last_bookmark")
	protected Bookmark lastBookmark;
	@SerializedName("last_visit")
	protected Card lastVisit;
	@SerializedName("life_time_visits")
	protected Card lifeTimeVisits;
	protected String message;
	@SerializedName("personal_best")
	protected PersonalBest personalBest;
	protected List<MyDataStatsParser> stats;
	protected User user;

	/**
	 * True only for a string with at least one non-whitespace character: null, "" and "  " all
	 * give false, while " a " gives true.
	 */
	public static boolean notNullnotEmpty(String value) {
        return !(value == null || value.trim().isEmpty());
    }

	public List<String> getError() {
		return error;
	}

	public Card getLast3Visits() {
		return last3Visits;
	}

	public Bookmark getLastBookmark() { return lastBookmark; }

	public Card getLastVisit() { return lastVisit; }

	public Card getLifeTimeVisits() {
		return lifeTimeVisits;
	}

	public String getMessage() { return message; }

	public PersonalBest getPersonalBest() {
		return personalBest;
	}

	public List<MyDataStatsParser> getStats() { return stats; }

	public User getUser() {
		return user;
	}

	/**
	 * The size check runs before get(0), so a null or empty list gives false instead of throwing.
	 * equals needs an exact match, so a code with surrounding spaces does not count.
	 */
	public boolean isAuthError() {
		return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-30");
	}

	public boolean isMaintenance() {
		return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-50");
	}

	public boolean isNoData() {
		return this.error != null && this.error.size() > 0 && this.error.get(0).equals("-108");
	}

	/**
	 * All null checks come before the nested isValid calls, and && stops at the first false, so no
	 * isValid runs on a null part. An empty stats list also fails, while error and message are not
	 * checked.
	 */
	public boolean isValid() {
		return this.user != null && this.lastVisit != null && this.personalBest != null && this.last3Visits != null
				&& this.lifeTimeVisits != null && this.lastBookmark != null && this.stats != null && this.user.isValid()
				&& this.lastBookmark.isValid() && this.lastVisit.isValid() && this.personalBest.isValid()
				&& this.last3Visits.isValid() && this.lifeTimeVisits.isValid() && this.stats.size() > 0;
	}

	public void setError(List<String> error) {
		this.error = error;
	}

	public void setLast3Visits(Card last3Visits) {
		this.last3Visits = last3Visits;
	}

	public void setLastBookmark(Bookmark lastBookmark) { this.lastBookmark = lastBookmark; }

	public void setLastVisit(Card lastVisit) { this.lastVisit = lastVisit; }

	public void setLifeTimeVisits(Card lifeTimeVisits) {
		this.lifeTimeVisits = lifeTimeVisits;
	}

	public void setMessage(String message) { this.message = message; }

	public void setPersonalBest(PersonalBest personalBest) {
		this.personalBest = personalBest;
	}

	public void setStats(List<MyDataStatsParser> stats) { this.stats = stats; }

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "MyDataParser{" +
				"user=" + user +
				", lastBookmark=" + lastBookmark +
				", lastVisit=" + lastVisit +
				", personalBest=" + personalBest +
				", last3Visits=" + last3Visits +
				", lifeTimeVisits=" + lifeTimeVisits +
				'}';
	}

	public class Bookmark {

		@SerializedName("level_name")
		String levelName;

		public String getLevelName() {
			return levelName;
		}

		public boolean isValid() {
			return notNullnotEmpty(this.levelName);
		}

		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}

		@Override
		public String toString() {
			return "Bookmark{" +
					"levelName='" + levelName + '\'' +
					'}';
		}
	}

	/**
	 * Shared shape for the last visit, last three visits and lifetime summaries; isValid never
	 * looks at grade.
	 */
	public class Card {

		@SerializedName("average_percentage_helped_answers")
		Integer averagePercentageHelpedAnswers;
		@SerializedName("average_time_spent")
		String avgTimeSpent;
		String grade;

		public Integer getAveragePercentageHelpedAnswers() {
			return averagePercentageHelpedAnswers;
		}

		public String getAvgTimeSpent() {
			return avgTimeSpent;
		}

		public String getGrade() {
			return grade;
		}

		/**
		 * Returns time_spent, and falls back to average_time_spent only when time_spent is null.
		 * An empty time_spent is not null, so it is returned as is: with timeSpent "" and
		 * avgTimeSpent "12" the result is "", and isValid then fails.
		 */
		public String getTimeSpent() {

			if (timeSpent == null) {
				return avgTimeSpent;
			}

			return timeSpent;
		}

		@SerializedName("time_spent")
		String timeSpent;
		/**
		 * The JSON key is total_workouts_answered.
		 */
		@SerializedName("total_workouts_answered")
		Integer totalCorrectExercises;

		public Integer getTotalCorrectExercises() {
			return totalCorrectExercises;
		}

		/**
		 * Either time field can pass the time check through getTimeSpent. Both counts must be
		 * present, and 0 passes because only null is rejected.
		 */
		public boolean isValid() {
			return notNullnotEmpty(this.getTimeSpent())
					&& this.totalCorrectExercises != null
					&& this.averagePercentageHelpedAnswers != null;
		}

		public void setAveragePercentageHelpedAnswers(Integer averagePercentageHelpedAnswers) {
			this.averagePercentageHelpedAnswers = averagePercentageHelpedAnswers;
		}

		public void setAvgTimeSpent(String avgTimeSpent) {
			this.avgTimeSpent = avgTimeSpent;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setTimeSpent(String timeSpent) {
			this.timeSpent = timeSpent;
		}

		public void setTotalCorrectExercises(Integer totalCorrectExercises) {
			this.totalCorrectExercises = totalCorrectExercises;
		}

		@Override
		public String toString() {
			return "Card{" +
					"timeSpent='" + timeSpent + '\'' +
					", avgTimeSpent='" + avgTimeSpent + '\'' +
					", totalCorrectExercises=" + totalCorrectExercises +
					", averagePercentageHelpedAnswers=" + averagePercentageHelpedAnswers +
					", grade='" + grade + '\'' +
					'}';
		}
	}

	public class PersonalBest {

		/**
		 * Kept as the server's string; nothing in this class parses it.
		 */
		String date;
		String grade;

		public String getDate() {
			return date;
		}

		public String getGrade() {
			return grade;
		}

		public String getTimeSpent() {
			return timeSpent;
		}

		@SerializedName("time_spent")
		String timeSpent;

		/**
		 * All three strings are required and must hold non-whitespace text.
		 */
		public boolean isValid() {
			return notNullnotEmpty(this.date) && notNullnotEmpty(this.timeSpent) && notNullnotEmpty(this.grade);
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setTimeSpent(String timeSpent) {
			this.timeSpent = timeSpent;
		}

		@Override
		public String toString() {
			return "PersonalBest{" +
					"date='" + date + '\'' +
					", timeSpent='" + timeSpent + '\'' +
					", grade='" + grade + '\'' +
					'}';
		}
	}

	/**
	 * User.isValid does not check this, so a missing created_time does not make the response
	 * invalid.
	 */
	public class Started {

		String days;
		String months;
		String years;

		public String getDays() {
			return days;
		}

		public String getMonths() {
			return months;
		}

		public String getYears() {
			return years;
		}

		public void setDays(String days) {
			this.days = days;
		}

		public void setMonths(String months) {
			this.months = months;
		}

		public void setYears(String years) {
			this.years = years;
		}
	}

	public class User {

		@SerializedName("created_time")
		Started createdTime;
		@SerializedName("started_date")
		String startedDate;
		@SerializedName("started_days_count")
		String startedDaysCount;

		public Started getCreatedTime() {
			return createdTime;
		}

		public String getStartedDate() {
			return startedDate;
		}

		public String getStartedDaysCount() {
			return startedDaysCount;
		}

		/**
		 * Only startedDaysCount is required; startedDate and createdTime may be absent.
		 */
		public boolean isValid() {
			return notNullnotEmpty(this.startedDaysCount);
		}

		public void setStartedDaysCount(String startedDaysCount) {
			this.startedDaysCount = startedDaysCount;
		}

		@Override
		public String toString() {
			return "User{" +
					"startedDaysCount='" + startedDaysCount + '\'' +
					'}';
		}
	}
}
