/*
 * Holds one stats entry with its sessions and each session's drills, as Gson reads them from JSON,
 * and lets all three levels travel through an Android Parcel. Each class writes its fields in a
 * fixed order, and its Parcel constructor reads them back in that same order. Nested lists are
 * written with writeList and rebuilt with readList, using the nested class's loader. The outer
 * entry also turns its seconds-based timestamp into two display strings, each computed on first
 * request and then cached.
 */
package com.lansalio.fluenz.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDataStatsParser implements Parcelable {

	/**
	 * Raw Creator type; Android finds it by the field name CREATOR and calls createFromParcel with
	 * a Parcel positioned at the data that writeToParcel wrote.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public MyDataStatsParser createFromParcel(Parcel source) {
			return new MyDataStatsParser(source);
		}

		@Override
		public MyDataStatsParser[] newArray(int size) {
			return new MyDataStatsParser[size];
		}
	};

	/**
	 * A SimpleDateFormat built with only a pattern uses the default locale and time zone, so one
	 * timestamp can format differently from device to device. The formatters and cached strings
	 * are not written to the Parcel, so after unparceling they are rebuilt on first use.
	 */
	private SimpleDateFormat mShortFormat = new SimpleDateFormat("MM/dd/yy");
	private SimpleDateFormat mFormalFormat = new SimpleDateFormat("MMM dd, yyyy");
	private String mShortFormattedDate;
	private String mFormalFormattedDate;

	/**
	 * Unix time in seconds, kept as a string and parsed when each formatted date is first built.
	 */
	@SerializedName("date_timestamp")
	protected String timestamp;
	@SerializedName("time_spent")
	protected String timeSpent;
	@SerializedName("workouts_answered")
	protected Integer totalCorrectExercises;
	@SerializedName("total_attempts")
	protected Integer totalAttempts;
	@SerializedName("percentage_helped_answers")
	protected Integer percentHelpedAnswer;
	protected List<Session> sessions;

	public MyDataStatsParser() {
		super();
	}

	public MyDataStatsParser(Parcel parcel) {
		this();
		this.timestamp = parcel.readString();
		this.timeSpent = parcel.readString();
		// readInt yields a primitive that is autoboxed, so a restored entry never holds null
		// counts.
		this.totalCorrectExercises = parcel.readInt();
		this.totalAttempts = parcel.readInt();
		this.percentHelpedAnswer = parcel.readInt();
		// readList adds to an existing list, so an empty one is made first. The class loader
		// must be given, since Parcel's own cannot find the app's classes.
		this.sessions = new ArrayList<Session>();
		parcel.readList(this.sessions, Session.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parses the timestamp as seconds and multiplies by 1000 to get Date's milliseconds: "86400"
	 * becomes 86400000 ms, one day after the epoch. A null or non-numeric timestamp makes
	 * Long.valueOf throw NumberFormatException. After the first call the cached string is
	 * returned.
	 */
	public String getFormalFormattedDate() {
		if (this.mFormalFormattedDate == null) {
			this.mFormalFormattedDate = this.mFormalFormat.format(new Date(Long.valueOf(this.timestamp).longValue() * 1000L));
		}

		return this.mFormalFormattedDate;
	}

	public Integer getPercentHelpedAnswer() {
		return percentHelpedAnswer;
	}

	public List<Session> getSessions() {
		return sessions;
	}

	/**
	 * Same conversion and caching as getFormalFormattedDate, but with the MM/dd/yy pattern. Each
	 * format keeps its own cache.
	 */
	public String getShortFormattedDate() {
		if (this.mShortFormattedDate == null) {
			this.mShortFormattedDate = this.mShortFormat.format(new Date(Long.valueOf(this.timestamp).longValue() * 1000L));
		}

		return this.mShortFormattedDate;
	}

	public String getTimeSpent() {
		return timeSpent;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public Integer getTotalAttempts() {
		return totalAttempts;
	}

	public Integer getTotalCorrectExercises() {
		return totalCorrectExercises;
	}

	public void setPercentHelpedAnswer(Integer percentHelpedAnswer) {
		this.percentHelpedAnswer = percentHelpedAnswer;
	}

	public void setSessions(List<Session> sessions) {
		this.sessions = sessions;
	}

	public void setTimeSpent(String timeSpent) {
		this.timeSpent = timeSpent;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTotalAttempts(Integer totalAttempts) {
		this.totalAttempts = totalAttempts;
	}

	public void setTotalCorrectExercises(Integer totalCorrectExercises) {
		this.totalCorrectExercises = totalCorrectExercises;
	}

	@Override
	public String toString() {
		return "MyDataStatsParser{" +
				"timestamp='" + timestamp + '\'' +
				", timeSpent='" + timeSpent + '\'' +
				", totalCorrectExercises=" + totalCorrectExercises +
				", totalAttempts=" + totalAttempts +
				", percentHelpedAnswer=" + percentHelpedAnswer +
				", sessions=" + sessions +
				'}';
	}

	/**
	 * The order must mirror the Parcel constructor: two strings, three ints, then the sessions
	 * list. writeInt unboxes each Integer, so all three counts must be non-null before writing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.timestamp);
		dest.writeString(this.timeSpent);
		dest.writeInt(this.totalCorrectExercises);
		dest.writeInt(this.totalAttempts);
		dest.writeInt(this.percentHelpedAnswer);
		dest.writeList(this.sessions);
	}

	/**
	 * Per-drill counts within a session, parceled with the same fixed-order scheme as the outer
	 * class.
	 */
	public static class Drill implements Parcelable {

		/**
		 * This CREATOR is a static field, so it is picked up the same way as the outer class's
		 * static CREATOR.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

			@Override
			public Drill createFromParcel(Parcel source) {
				return new Drill(source);
			}

			@Override
			public Drill[] newArray(int size) {
				return new Drill[size];
			}
		};

		@SerializedName("drill_full_name")
		protected String drillName;
		/**
		 * Used by toString and the Parcel, though no getter or setter exposes it.
		 */
		@SerializedName("average_tries_per_answer")
		protected Integer averageTriesAnswer;
		@SerializedName("total_attempts")
		protected Integer totalAttempts;
		@SerializedName("workouts_answered")
		protected Integer totalCorrectExercises;
		@SerializedName("percentage_helped_answers")
		protected Integer percentHelpedAnswer;

		/**
		 * There is no no-arg constructor, so Gson creates this without running any constructor.
		 * The instance field initializers are then left unset.
		 */
		public Drill(Parcel parcel) {
			this.drillName = parcel.readString();
			// The read order must match writeToParcel: totalAttempts, then totalCorrectExercises,
			// then averageTriesAnswer. This differs from the order in which the fields are
			// declared.
			this.totalAttempts = parcel.readInt();
			this.totalCorrectExercises = parcel.readInt();
			this.averageTriesAnswer = parcel.readInt();
			this.percentHelpedAnswer = parcel.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getDrillName() {
			return drillName;
		}

		public Integer getPercentHelpedAnswer() {
			return percentHelpedAnswer;
		}

		public Integer getTotalAttempts() {
			return totalAttempts;
		}

		public Integer getTotalCorrectExercises() {
			return totalCorrectExercises;
		}

		public void setDrillName(String drillName) {
			this.drillName = drillName;
		}

		public void setPercentHelpedAnswer(Integer percentHelpedAnswer) {
			this.percentHelpedAnswer = percentHelpedAnswer;
		}

		public void setTotalAttempts(Integer totalAttempts) {
			this.totalAttempts = totalAttempts;
		}

		public void setTotalCorrectExercises(Integer totalCorrectExercises) {
			this.totalCorrectExercises = totalCorrectExercises;
		}

		@Override
		public String toString() {
			return "Drill{" +
					"drillName='" + drillName + '\'' +
					", totalAttempts=" + totalAttempts +
					", averageTriesAnswer=" + averageTriesAnswer +
					", totalCorrectExercises=" + totalCorrectExercises +
					", percentHelpedAnswer=" + percentHelpedAnswer +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.drillName);
			dest.writeInt(this.totalAttempts);
			dest.writeInt(this.totalCorrectExercises);
			dest.writeInt(this.averageTriesAnswer);
			dest.writeInt(this.percentHelpedAnswer);
		}
	}

	/**
	 * A named session with its drills. The list goes through writeList, so each element must be a
	 * type Parcel can write, which Drill is as a Parcelable.
	 */
	public static class Session implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

			@Override
			public Session createFromParcel(Parcel source) {
				return new Session(source);
			}

			@Override
			public Session[] newArray(int size) {
				return new Session[size];
			}
		};

		@SerializedName("level_name")
		protected String languageLevelName;
		@SerializedName("session_name")
		protected String sessionName;
		protected List<Drill> drills;

		public Session(Parcel parcel) {
			this.languageLevelName = parcel.readString();
			this.sessionName = parcel.readString();
			// Same pattern as the outer constructor: an empty list to fill, plus Drill's loader so
			// that Drill.CREATOR can be found.
			this.drills = new ArrayList<Drill>();
			parcel.readList(this.drills, Drill.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public List<Drill> getDrills() {
			return drills;
		}

		public String getLanguageLevelName() {
			return languageLevelName;
		}

		public String getSessionName() {
			return sessionName;
		}

		public void setDrills(List<Drill> drills) {
			this.drills = drills;
		}

		public void setLanguageLevelName(String languageLevelName) {
			this.languageLevelName = languageLevelName;
		}

		public void setSessionName(String sessionName) {
			this.sessionName = sessionName;
		}

		@Override
		public String toString() {
			return "Session{" +
					"languageLevelName='" + languageLevelName + '\'' +
					", sessionName='" + sessionName + '\'' +
					", drills=" + drills +
					'}';
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.languageLevelName);
			dest.writeString(this.sessionName);
			dest.writeList(this.drills);
		}
	}
}
