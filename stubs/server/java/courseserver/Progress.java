/*
 * Part of the course server replacement: the figures of a user's stored progress, for the
 * dashboard that the app's My data screen shows and for the My progress page. Each progress entry
 * names its exercise ("SP101A-01": session SP101, drill A), its result (correct, incorrect or
 * answer, when the answer was shown) and when and for how long it was worked on.
 */
package courseserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

class Progress {

    private static final DateTimeFormatter FORMAL = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);

    private final JsonObject user;
    private final JsonObject courses;
    private final List<JsonObject> entries = new ArrayList<>();

    Progress(JsonObject user, JsonObject courses) {
        this.user = user;
        this.courses = courses;
        if (user.has("progress")) {
            for (JsonElement entry : user.getAsJsonArray("progress")) {
                entries.add(entry.getAsJsonObject());
            }
        }
        entries.sort((a, b) -> Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong()));
    }

    /** The dashboard reply, or null when the user has no progress yet. */
    JsonObject dashboard() {
        if (entries.isEmpty()) {
            return null;
        }
        TreeMap<LocalDate, List<JsonObject>> days = byDay();
        List<LocalDate> dates = new ArrayList<>(days.descendingKeySet());
        JsonObject reply = new JsonObject();

        LocalDate created = LocalDate.parse(user.get("created").getAsString());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Period since = Period.between(created, today);
        JsonObject createdTime = new JsonObject();
        createdTime.addProperty("years", String.valueOf(since.getYears()));
        createdTime.addProperty("months", String.valueOf(since.getMonths()));
        createdTime.addProperty("days", String.valueOf(since.getDays()));
        JsonObject userFigures = new JsonObject();
        userFigures.add("created_time", createdTime);
        userFigures.addProperty("started_date", created.format(FORMAL));
        userFigures.addProperty("started_days_count", String.valueOf(ChronoUnit.DAYS.between(created, today)));
        reply.add("user", userFigures);

        JsonObject lastBookmark = new JsonObject();
        lastBookmark.addProperty("level_name", levelName(entries.get(entries.size() - 1)));
        reply.add("last_bookmark", lastBookmark);

        reply.add("last_visit", card(days.get(dates.get(0)), 1));
        List<JsonObject> lastThree = new ArrayList<>();
        for (LocalDate date : dates.subList(0, Math.min(3, dates.size()))) {
            lastThree.addAll(days.get(date));
        }
        reply.add("last_three_visits", card(lastThree, Math.min(3, dates.size())));
        reply.add("life_time_visits", card(entries, dates.size()));

        LocalDate best = dates.get(0);
        for (LocalDate date : dates) {
            if (grade(days.get(date)) > grade(days.get(best))) {
                best = date;
            }
        }
        JsonObject personalBest = new JsonObject();
        personalBest.addProperty("date", best.format(FORMAL));
        personalBest.addProperty("grade", grade(days.get(best)) + "%");
        personalBest.addProperty("time_spent", duration(seconds(days.get(best))));
        reply.add("personal_best", personalBest);

        JsonArray stats = new JsonArray();
        for (LocalDate date : dates) {
            List<JsonObject> day = days.get(date);
            JsonObject stat = new JsonObject();
            // noon of the day, which the app's local date format shows as that day in every zone
            // from UTC-11 to UTC+11
            stat.addProperty("date_timestamp", String.valueOf(date.atTime(12, 0).toEpochSecond(ZoneOffset.UTC)));
            stat.addProperty("time_spent", duration(seconds(day)));
            stat.addProperty("workouts_answered", count(day, "correct"));
            stat.addProperty("total_attempts", day.size());
            stat.addProperty("percentage_helped_answers", percent(count(day, "answer"), day.size()));
            stat.add("sessions", sessions(day));
            stats.add(stat);
        }
        reply.add("stats", stats);
        return reply;
    }

    /** The My progress page: what was answered right in each level. */
    String html() {
        if (entries.isEmpty()) {
            return "<p>No progress yet.</p>";
        }
        Map<String, List<JsonObject>> levels = new TreeMap<>();
        for (JsonObject entry : entries) {
            levels.computeIfAbsent(levelName(entry), key -> new ArrayList<>()).add(entry);
        }
        StringBuilder out = new StringBuilder("<ul>");
        for (Map.Entry<String, List<JsonObject>> level : levels.entrySet()) {
            out.append("<li>").append(CourseServer.html(level.getKey())).append(": ")
                    .append(count(level.getValue(), "correct")).append(" of ").append(level.getValue().size())
                    .append(" answers right (").append(grade(level.getValue())).append("%)</li>");
        }
        return out.append("</ul>").toString();
    }

    private TreeMap<LocalDate, List<JsonObject>> byDay() {
        TreeMap<LocalDate, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject entry : entries) {
            LocalDate date = Instant.ofEpochMilli(entry.get("timestamp").getAsLong()).atZone(ZoneOffset.UTC).toLocalDate();
            days.computeIfAbsent(date, key -> new ArrayList<>()).add(entry);
        }
        return days;
    }

    private JsonObject card(List<JsonObject> list, int visits) {
        JsonObject card = new JsonObject();
        card.addProperty("average_percentage_helped_answers", percent(count(list, "answer"), list.size()));
        card.addProperty("average_time_spent", duration(seconds(list) / visits));
        card.addProperty("grade", grade(list) + "%");
        card.addProperty("time_spent", duration(seconds(list)));
        card.addProperty("total_workouts_answered", count(list, "correct"));
        return card;
    }

    /** The sessions of a day, each with its drills' figures. */
    private JsonArray sessions(List<JsonObject> day) {
        Map<String, Map<String, List<JsonObject>>> sessions = new TreeMap<>();
        for (JsonObject entry : day) {
            String drill = entry.get("exercise").getAsString().split("-")[0];
            sessions.computeIfAbsent(drill.substring(0, 5), key -> new TreeMap<>())
                    .computeIfAbsent(drill, key -> new ArrayList<>()).add(entry);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, List<JsonObject>>> session : sessions.entrySet()) {
            JsonObject item = new JsonObject();
            JsonObject first = session.getValue().values().iterator().next().get(0);
            item.addProperty("level_name", levelName(first));
            item.addProperty("session_name", sessionName(session.getKey()));
            JsonArray drills = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> drill : session.getValue().entrySet()) {
                List<JsonObject> list = drill.getValue();
                JsonObject figures = new JsonObject();
                figures.addProperty("drill_full_name", drillTitle(drill.getKey().substring(5)));
                int answered = count(list, "correct") + count(list, "answer");
                figures.addProperty("average_tries_per_answer", answered == 0 ? list.size() : Math.round((float) list.size() / answered));
                figures.addProperty("total_attempts", list.size());
                figures.addProperty("workouts_answered", count(list, "correct"));
                figures.addProperty("percentage_helped_answers", percent(count(list, "answer"), list.size()));
                drills.add(figures);
            }
            item.add("drills", drills);
            out.add(item);
        }
        return out;
    }

    /** The level's name as the app joins it: the language's title and the level's ("Spanish 1"). */
    private String levelName(JsonObject entry) {
        String levelId = entry.get("exercise").getAsString().substring(0, 3);
        for (JsonElement language : courses.getAsJsonArray("languages")) {
            for (JsonElement level : language.getAsJsonObject().getAsJsonArray("levels")) {
                if (level.getAsJsonObject().get("id").getAsString().equals(levelId)) {
                    return language.getAsJsonObject().get("title").getAsString() + " " + level.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        return levelId;
    }

    private String sessionName(String sessionId) {
        for (JsonObject level : levels()) {
            for (JsonElement session : level.getAsJsonArray("sessions")) {
                JsonObject s = session.getAsJsonObject();
                if (s.get("id").getAsString().equals(sessionId)) {
                    String title = s.get("title").getAsString();
                    return title.matches("\\d+") ? "Session " + title : title;
                }
            }
        }
        return sessionId;
    }

    private String drillTitle(String type) {
        JsonObject drills = courses.getAsJsonObject("designConfiguration").getAsJsonObject("drills");
        return drills.has(type) ? drills.getAsJsonObject(type).get("title").getAsString() : "Drill " + type;
    }

    private List<JsonObject> levels() {
        List<JsonObject> levels = new ArrayList<>();
        for (JsonElement language : courses.getAsJsonArray("languages")) {
            for (JsonElement level : language.getAsJsonObject().getAsJsonArray("levels")) {
                levels.add(level.getAsJsonObject());
            }
        }
        return levels;
    }

    private static int count(List<JsonObject> list, String result) {
        int count = 0;
        for (JsonObject entry : list) {
            if (entry.get("result").getAsString().equals(result)) {
                count++;
            }
        }
        return count;
    }

    private static int grade(List<JsonObject> list) {
        return percent(count(list, "correct"), list.size());
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : Math.round(100f * part / whole);
    }

    private static long seconds(List<JsonObject> list) {
        long seconds = 0;
        for (JsonObject entry : list) {
            seconds += entry.get("seconds").getAsLong();
        }
        return seconds;
    }

    private static String duration(long seconds) {
        return seconds >= 60 ? (seconds / 60) + " min " + (seconds % 60) + " s" : seconds + " s";
    }
}
