/*
 * Replacement of the course server, for tests and the start command: a small HTTP server on
 * 127.0.0.1 that answers the calls that the app makes, computing each reply from its data
 * (stubs/server/data: users, courses) and from the request. Tokens and bookmarks live in memory.
 */
package courseserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CourseServer {

    static final String INVALID_DATA = "-30";
    static final String MAX_TOKENS = "-60";

    private final Gson gson = new Gson();
    private final JsonObject users;
    private final JsonObject courses;
    private final JsonObject products;
    private final JsonObject help;
    /** purchase token -> the user who activated it */
    private final Map<String, Integer> activations = new HashMap<>();
    /** token -> user id, in the order they were issued */
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Path contentDir;
    private HttpServer server;

    public CourseServer(Path dataDir) throws IOException {
        users = read(dataDir.resolve("users.json"));
        courses = read(dataDir.resolve("courses.json"));
        products = read(dataDir.resolve("products.json"));
        help = read(dataDir.resolve("help.json"));
        contentDir = dataDir.toAbsolutePath().resolveSibling("content");
    }

    private JsonObject read(Path file) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public CourseServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            query.putAll(parseMultipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9)));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        Object reply;
        synchronized (this) {
            switch (path) {
                case "login.php":
                    reply = "invalidate".equals(query.get("action")) ? invalidate(query) : login(query);
                    break;
                case "sso.php":
                    reply = sso(query);
                    break;
                case "logout.php":
                    reply = logout(query);
                    break;
                case "trialManager.php":
                    reply = createTrialUser(query);
                    break;
                case "deleteUser.php":
                    reply = deleteUser(query);
                    break;
                case "getRelatedProducts.php":
                    reply = relatedProducts(query);
                    break;
                case "validateTransaction.php":
                    reply = validateTransaction(query);
                    break;
                case "getSessionDrills.php":
                    reply = sessionDrills(query);
                    if (reply == null) {
                        send(exchange, 404, "text/plain", "No such session");
                        return;
                    }
                    break;
                case "getFlashcards.php":
                    reply = flashcardBackgrounds(query);
                    break;
                case "getSession.php":
                    reply = flashcardSession(query);
                    break;
                case "sync.php":
                    reply = sync(query);
                    break;
                case "setProgress.php":
                    reply = setProgress(query);
                    break;
                case "getHelp.php":
                    reply = findByToken(query.get("fluenzID"), query.get("token")) == null ? error(INVALID_DATA, "Your session has ended") : help;
                    break;
                case "getGlossary.php":
                    reply = glossary(query);
                    break;
                case "setBookmark.php":
                    reply = setBookmark(query);
                    break;
                case "getUserDashboard.php":
                    reply = dashboard(query);
                    break;
                case "terms.php":
                    send(exchange, 200, "text/html", page("Terms of service", "<p>Sample terms of the course server replacement.</p>"));
                    return;
                case "forgotPassword.php":
                    send(exchange, 200, "text/html", forgotPassword(query));
                    return;
                case "editPassword.php":
                    send(exchange, 200, "text/html", editPassword(query));
                    return;
                case "myProgress.php":
                    send(exchange, 200, "text/html", myProgress(query));
                    return;
                default:
                    byte[] zip = path.startsWith("audio/") ? audioZip(path.substring(6))
                            : path.matches("content/(levels|flashcards|[A-Z0-9]+)/[\\w.-]+") ? asset(path.substring(8))
                            : path.startsWith("content/") ? contentZip(path.substring(8)) : null;
                    if (zip != null) {
                        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "application/octet-stream");
                        exchange.sendResponseHeaders(200, zip.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(zip);
                        }
                        return;
                    }
                    send(exchange, 404, "text/plain", "Not found: " + path);
                    return;
            }
        }
        send(exchange, 200, "application/json", gson.toJson(reply));
    }

    // ACCOUNT ---------------------------------------------------------------------------------

    private JsonObject login(Map<String, String> query) {
        JsonObject user = findByCredentials(query.get("email"), query.get("password"));
        if (user == null) {
            return error(INVALID_DATA, "Wrong email or password");
        }
        int id = user.get("id").getAsInt();
        if (tokensOf(id).size() >= users.get("maxTokens").getAsInt()) {
            JsonObject reply = error(MAX_TOKENS, "Too many active sessions");
            reply.addProperty("message", "You are signed in on other devices. Close those sessions to go on here.");
            return reply;
        }
        return userReply(user, issueToken(id));
    }

    /** Ends the user's other sessions, then logs in. */
    private JsonObject invalidate(Map<String, String> query) {
        JsonObject user = findByCredentials(query.get("email"), query.get("password"));
        if (user == null) {
            return error(INVALID_DATA, "Wrong email or password");
        }
        int id = user.get("id").getAsInt();
        tokens.values().removeIf(owner -> owner == id);
        return userReply(user, issueToken(id));
    }

    private JsonObject sso(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        return userReply(user, query.get("token"));
    }

    private JsonObject logout(Map<String, String> query) {
        if (findByToken(query.get("fluenzID"), query.get("token")) == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        tokens.remove(query.get("token"));
        return new JsonObject();
    }

    /** Creates a trial user, as the app's registration form asks. */
    private JsonObject createTrialUser(Map<String, String> query) {
        if (courses.get("maintenance").getAsBoolean()) {
            JsonObject reply = error("-50", "Maintenance");
            reply.addProperty("message", "The courses are being updated. Please come back in a few minutes.");
            return reply;
        }
        String email = String.valueOf(query.get("email")).trim();
        String password = String.valueOf(query.get("password"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("-74", "This email is not valid");
        }
        if (findByEmail(email) != null) {
            return error("-49", "This email is already registered");
        }
        if (password.length() < 6) {
            return error("-75", "The password needs at least 6 characters");
        }
        int id = 100;
        for (JsonElement element : users.getAsJsonArray("users")) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id + 1);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("name", email.substring(0, email.indexOf('@')));
        user.addProperty("origin", "trial");
        user.add("owned", new JsonArray());
        user.addProperty("trialLanguage", query.get("languageId"));
        user.addProperty("created", java.time.LocalDate.now().toString());
        user.add("progress", new JsonArray());
        users.getAsJsonArray("users").add(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", id + 1);
        return reply;
    }

    // STORE -----------------------------------------------------------------------------------

    /** The products for a level, a language or the deals, each marked owned when the user owns all it unlocks. */
    private JsonObject relatedProducts(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        String kind = String.valueOf(query.get("type"));
        String object = String.valueOf(query.get("objectId"));
        JsonArray list = new JsonArray();
        for (JsonElement element : products.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.has("deal")) {
                continue;
            }
            List<String> levels = levelsOf(product);
            boolean matches = kind.equals("deals") ? product.has("promotion_product_id")
                    : kind.equals("language") ? levels.get(0).startsWith(object)
                    : levels.contains(object.length() > 3 ? object.substring(0, 3) : object);
            if (!matches) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("product_id", product.get("product_id").getAsString());
            if (product.has("promotion_product_id")) {
                item.addProperty("promotion_product_id", product.get("promotion_product_id").getAsString());
            }
            item.addProperty("sequence", product.get("sequence").getAsInt());
            item.addProperty("owned", owns(user, levels));
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("products", list);
        reply.add("promotion", courses.get("promotion"));
        return reply;
    }

    /**
     * Checks a store purchase and activates its levels for the user. The order id is the store's
     * for the purchase token ("GPA." and the token, as the billing stand-in makes it).
     */
    private JsonObject validateTransaction(Map<String, String> query) {
        String productId = query.get("productId");
        String token = query.get("hashTokenId");
        JsonObject user = null;
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (String.valueOf(element.getAsJsonObject().get("id").getAsInt()).equals(query.get("fluenzID"))) {
                user = element.getAsJsonObject();
            }
        }
        JsonObject product = null;
        for (JsonElement element : products.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("product_id").getAsString().equals(productId)) {
                product = element.getAsJsonObject();
            }
        }
        if (user == null || product == null || token == null || token.isEmpty()) {
            return error(INVALID_DATA, "Unknown user, product or purchase");
        }
        List<String> levels = levelsOf(product);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", "GPA." + token);
        data.addProperty("language_id", levels.get(0).substring(0, 2));
        data.addProperty("first_level_id", levels.get(0));
        Integer activatedBy = activations.get(token);
        int id = user.get("id").getAsInt();
        if (activatedBy != null && activatedBy != id) {
            data.addProperty("valid_transaction", false);
            data.addProperty("invalid_reason_code", -60);
            data.addProperty("first_activation_user_email", emailOf(activatedBy));
        } else if (activatedBy == null && owns(user, levels)) {
            data.addProperty("valid_transaction", false);
            data.addProperty("invalid_reason_code", -90);
        } else {
            data.addProperty("valid_transaction", true);
            data.addProperty("first_time_validation", activatedBy == null);
            activations.put(token, id);
            JsonArray owned = user.getAsJsonArray("owned");
            for (String level : levels) {
                if (!owned.contains(new com.google.gson.JsonPrimitive(level))) {
                    owned.add(level);
                }
            }
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("product_id", productId);
        purchase.add("data", data);
        JsonObject reply = new JsonObject();
        reply.addProperty("fluenz_id", String.valueOf(id));
        reply.add("purchase", purchase);
        return reply;
    }

    private static List<String> levelsOf(JsonObject product) {
        List<String> levels = new ArrayList<>();
        for (JsonElement level : product.getAsJsonArray("levels")) {
            levels.add(level.getAsString());
        }
        return levels;
    }

    private static boolean owns(JsonObject user, List<String> levels) {
        JsonArray owned = user.getAsJsonArray("owned");
        for (String level : levels) {
            if (!owned.contains(new com.google.gson.JsonPrimitive(level))) {
                return false;
            }
        }
        return true;
    }

    private String emailOf(int userId) {
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == userId) {
                return element.getAsJsonObject().get("email").getAsString();
            }
        }
        return null;
    }

    /** The text parts of a multipart/form-data body, by name. */
    static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + boundary)) {
            int nameAt = part.indexOf("name=\"");
            int split = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || split < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4);
            parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }

    /** A user who owns levels keeps the account ("has purchases"); any other is deleted with its sessions. */
    private JsonObject deleteUser(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        if (user.getAsJsonArray("owned").size() > 0) {
            return error("-109", "This account holds purchases");
        }
        int id = user.get("id").getAsInt();
        users.getAsJsonArray("users").remove(user);
        tokens.values().removeIf(owner -> owner == id);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Your account has been deleted.");
        return reply;
    }

    // SESSIONS --------------------------------------------------------------------------------

    /** A session's drills, as its package holds them; null when there is no such session. */
    private JsonObject sessionDrills(Map<String, String> query) throws IOException {
        if (findByToken(query.get("fluenzID"), query.get("token")) == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        String id = query.getOrDefault("sessionId", "");
        JsonObject drills = sessionJson(id);
        if (drills != null) {
            pointAtServer(drills, contentDir.resolve("sessions").resolve(id), url() + "content/" + id + "/");
        }
        return drills;
    }

    /** The drills' thumbnails and backgrounds as addresses here, for a level whose package is not on the device. */
    private JsonObject pictureAddresses(JsonObject designConfiguration) {
        pointAtServer(designConfiguration, contentDir.resolve("levels"), url() + "content/levels/");
        return designConfiguration;
    }

    /** Names of the session's files become their addresses here: a session that is not downloaded fetches each asset. */
    private static void pointAtServer(JsonElement element, Path folder, String base) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (isAsset(array.get(i), folder)) {
                    array.set(i, new com.google.gson.JsonPrimitive(base + array.get(i).getAsString()));
                } else {
                    pointAtServer(array.get(i), folder, base);
                }
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (isAsset(entry.getValue(), folder)) {
                    entry.setValue(new com.google.gson.JsonPrimitive(base + entry.getValue().getAsString()));
                } else {
                    pointAtServer(entry.getValue(), folder, base);
                }
            }
        }
    }

    private static boolean isAsset(JsonElement element, Path folder) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().matches("[\\w.-]+\\.\\w+")
                && !element.getAsString().endsWith(".json") && Files.isRegularFile(folder.resolve(element.getAsString()));
    }

    /** One file of a session's content folder ("SP102/sp102_1.mp3") or of the levels' pictures; null when there is none. */
    private byte[] asset(String name) throws IOException {
        Path file = name.startsWith("levels/") || name.startsWith("flashcards/") ? contentDir.resolve(name) : contentDir.resolve("sessions").resolve(name);
        return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    /** The drills of a session from its content folder; null when there is no such session. */
    private JsonObject sessionJson(String id) throws IOException {
        Path folder = contentDir.resolve("sessions").resolve(id);
        if (!id.matches("[A-Z0-9]+") || !Files.isDirectory(folder)) {
            return null;
        }
        try (java.util.stream.Stream<Path> files = Files.list(folder)) {
            Path json = files.filter(f -> f.getFileName().toString().matches("UserSession\\d+\\.json")).findFirst().orElse(null);
            return json == null ? null : read(json);
        }
    }

    /**
     * Stores a page of answers ({"exercises":[{"id":"SP101A101","result":"Correct","timestamp":ms}]}, an id being
     * the drill's id and the exercise's two-digit index) in the user's progress, which the dashboard and the
     * progress page compute their figures from; answers the user's progress in each session the page touched.
     */
    private JsonObject setProgress(Map<String, String> query) throws IOException {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        JsonObject page = gson.fromJson(query.getOrDefault("progress", "{}"), JsonObject.class);
        if (!user.has("progress")) {
            user.add("progress", new JsonArray());
        }
        JsonArray progress = user.getAsJsonArray("progress");
        java.util.Set<String> sessions = new java.util.TreeSet<>();
        for (JsonElement element : page.has("exercises") ? page.getAsJsonArray("exercises") : new JsonArray()) {
            JsonObject answer = element.getAsJsonObject();
            String id = answer.get("id").getAsString();
            String drillId = id.substring(0, id.length() - 2);
            String sessionId = drillId.substring(0, Math.min(5, drillId.length()));
            JsonObject drill = drillOf(sessionId, drillId);
            if (drill == null) {
                continue;
            }
            long timestamp = answer.get("timestamp").getAsLong();
            long previous = progress.size() == 0 ? timestamp : progress.get(progress.size() - 1).getAsJsonObject().get("timestamp").getAsLong();
            JsonObject entry = new JsonObject();
            entry.addProperty("exercise", sessionId + drill.get("type").getAsString() + "-" + id.substring(id.length() - 2));
            entry.addProperty("result", answer.get("result").getAsString().toLowerCase(Locale.ROOT));
            entry.addProperty("timestamp", timestamp);
            // the time spent on an answer: since the one before, at most a minute
            entry.addProperty("seconds", Math.max(0, Math.min(60, (timestamp - previous) / 1000)));
            progress.add(entry);
            sessions.add(sessionId);
        }
        JsonArray results = new JsonArray();
        for (String sessionId : sessions) {
            java.util.Set<String> answered = new java.util.HashSet<>();
            for (JsonElement entry : progress) {
                String exercise = entry.getAsJsonObject().get("exercise").getAsString();
                if (exercise.startsWith(sessionId)) {
                    answered.add(exercise);
                }
            }
            int total = 0;
            for (JsonElement drill : sessionJson(sessionId).getAsJsonArray("drills")) {
                JsonElement exercises = drill.getAsJsonObject().get("exercises");
                total += exercises == null ? 0 : exercises.isJsonArray() ? exercises.getAsJsonArray().size()
                        : exercises.getAsJsonObject().getAsJsonArray("lines").size();
            }
            JsonObject result = new JsonObject();
            result.addProperty("id", sessionId);
            result.addProperty("progress_user", answered.size());
            result.addProperty("exercises_user", total);
            result.addProperty("visited", true);
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("sessions", results);
        return reply;
    }

    /** Each language's flashcard background, active when the user owns one of its levels or tries it. */
    private JsonObject flashcardBackgrounds(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        JsonArray languages = new JsonArray();
        for (JsonElement element : courses.getAsJsonArray("languages")) {
            String id = element.getAsJsonObject().get("id").getAsString();
            boolean active = user.has("trialLanguage") && user.get("trialLanguage").getAsString().equals(id);
            for (JsonElement owned : user.getAsJsonArray("owned")) {
                active |= owned.getAsString().startsWith(id);
            }
            JsonObject language = new JsonObject();
            language.addProperty("id", id);
            language.addProperty("active", active);
            language.addProperty("background_image", url() + "content/flashcards/" + id + ".png");
            languages.add(language);
        }
        JsonObject reply = new JsonObject();
        reply.add("languages", languages);
        return reply;
    }

    /** A session's flashcards: each exercise of its drills that has a text, a translation and a sound. */
    private JsonObject flashcardSession(Map<String, String> query) throws IOException {
        if (findByToken(query.get("fluenzID"), query.get("token")) == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        String id = query.getOrDefault("sessionId", "");
        JsonObject session = sessionJson(id);
        if (session == null) {
            return error("-40", "No such session");
        }
        pointAtServer(session, contentDir.resolve("sessions").resolve(id), url() + "content/" + id + "/");
        JsonArray drills = new JsonArray();
        for (JsonElement element : session.getAsJsonArray("drills")) {
            JsonObject drill = element.getAsJsonObject();
            JsonElement exercises = drill.get("exercises");
            JsonArray cards = new JsonArray();
            for (JsonElement exercise : exercises != null && exercises.isJsonArray() ? exercises.getAsJsonArray() : new JsonArray()) {
                JsonObject source = exercise.getAsJsonObject();
                if (source.has("text") && source.has("translation") && source.has("audio")) {
                    JsonObject card = new JsonObject();
                    card.add("sequence", source.get("sequence"));
                    JsonArray text = new JsonArray();
                    if (source.get("text").isJsonArray()) {
                        text = source.getAsJsonArray("text");
                    } else {
                        text.add(source.get("text"));
                    }
                    card.add("text", text);
                    card.add("translation", source.get("translation"));
                    card.add("audio", source.get("audio"));
                    cards.add(card);
                }
            }
            if (cards.size() > 0) {
                JsonObject out = new JsonObject();
                out.add("id", drill.get("id"));
                out.add("sequence", drill.get("sequence"));
                out.add("type", drill.get("type"));
                out.add("exercises", cards);
                drills.add(out);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.add("sequence", session.get("sequence"));
        reply.addProperty("type", "flashcards");
        reply.add("drills", drills);
        return reply;
    }

    /** The user's bookmarks, one a level, as other devices set them, and the promotion. */
    private JsonObject sync(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        JsonArray bookmarks = new JsonArray();
        if (user.has("bookmarks")) {
            for (Map.Entry<String, JsonElement> level : user.getAsJsonObject("bookmarks").entrySet()) {
                JsonObject bookmark = level.getValue().getAsJsonObject().deepCopy();
                long timestamp = bookmark.remove("timestamp").getAsLong();
                bookmark.addProperty("level_id", level.getKey());
                bookmark.addProperty("last_modified_timestamp", timestamp);
                bookmark.addProperty("last_modified_duration_iso", java.time.Duration.ofSeconds(Math.max(0, System.currentTimeMillis() / 1000 - timestamp)).toString());
                bookmarks.add(bookmark);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("bookmarks", bookmarks);
        reply.add("promotion", courses.get("promotion"));
        return reply;
    }

    /** A drill of a session's content, or null. */
    private JsonObject drillOf(String sessionId, String drillId) throws IOException {
        JsonObject drills = sessionJson(sessionId);
        for (JsonElement drill : drills == null ? new JsonArray() : drills.getAsJsonArray("drills")) {
            if (drill.getAsJsonObject().get("id").getAsString().equals(drillId)) {
                return drill.getAsJsonObject();
            }
        }
        return null;
    }

    /** The words of a level's sessions, one list a session: each exercise's text and its translation. */
    private JsonObject glossary(Map<String, String> query) throws IOException {
        if (findByToken(query.get("fluenzID"), query.get("token")) == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        JsonObject glossary = new JsonObject();
        for (JsonElement language : courses.getAsJsonArray("languages")) {
            for (JsonElement level : language.getAsJsonObject().getAsJsonArray("levels")) {
                if (!level.getAsJsonObject().get("id").getAsString().equals(query.get("levelId"))) {
                    continue;
                }
                for (JsonElement session : level.getAsJsonObject().getAsJsonArray("sessions")) {
                    String sessionId = session.getAsJsonObject().get("id").getAsString();
                    JsonObject drills = sessionJson(sessionId);
                    JsonArray words = new JsonArray();
                    for (JsonElement drill : drills == null ? new JsonArray() : drills.getAsJsonArray("drills")) {
                        JsonElement exercises = drill.getAsJsonObject().get("exercises");
                        for (JsonElement exercise : exercises != null && exercises.isJsonArray() ? exercises.getAsJsonArray() : new JsonArray()) {
                            JsonElement text = exercise.getAsJsonObject().get("text");
                            JsonElement translation = exercise.getAsJsonObject().get("translation");
                            if (text != null && translation != null) {
                                JsonObject word = new JsonObject();
                                word.addProperty("name", text.isJsonArray() ? text.getAsJsonArray().get(0).getAsString() : text.getAsString());
                                word.add("translation", translation);
                                if (!words.contains(word)) {
                                    words.add(word);
                                }
                            }
                        }
                    }
                    glossary.add(sessionId, words);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("glossary", glossary);
        return reply;
    }

    /** Stores the drill that the user is on, one bookmark a level; the login and SSO replies hand it back. */
    private JsonObject setBookmark(Map<String, String> query) throws IOException {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        String drillId = query.getOrDefault("drillId", "");
        for (JsonElement language : courses.getAsJsonArray("languages")) {
            for (JsonElement level : language.getAsJsonObject().getAsJsonArray("levels")) {
                for (JsonElement session : level.getAsJsonObject().getAsJsonArray("sessions")) {
                    String sessionId = session.getAsJsonObject().get("id").getAsString();
                    JsonObject drills = sessionJson(sessionId);
                    for (JsonElement drill : drills == null || !drills.has("drills") ? new JsonArray() : drills.getAsJsonArray("drills")) {
                        if (drill.getAsJsonObject().get("id").getAsString().equals(drillId)) {
                            JsonObject bookmark = new JsonObject();
                            bookmark.addProperty("timestamp", System.currentTimeMillis() / 1000);
                            bookmark.addProperty("session_id", sessionId);
                            bookmark.addProperty("drill_id", drillId);
                            bookmark.addProperty("exercise_id", "0");
                            bookmark.addProperty("drill_type", drill.getAsJsonObject().get("type").getAsString());
                            bookmark.addProperty("device_uuid", query.getOrDefault("deviceUuid", ""));
                            bookmark.addProperty("device_name", query.getOrDefault("deviceName", ""));
                            bookmark.addProperty("last_modified_duration_iso", "PT0S");
                            if (!user.has("bookmarks")) {
                                user.add("bookmarks", new JsonObject());
                            }
                            user.getAsJsonObject("bookmarks").add(level.getAsJsonObject().get("id").getAsString(), bookmark);
                            return new JsonObject();
                        }
                    }
                }
            }
        }
        return error("-40", "No such drill");
    }

    private JsonObject dashboard(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return error(INVALID_DATA, "Your session has ended");
        }
        JsonObject figures = new Progress(user, courses).dashboard();
        return figures != null ? figures : error("-108", "No progress yet");
    }

    private String forgotPassword(Map<String, String> query) {
        String email = query.get("email");
        if (email == null) {
            return page("Forgot your password?", "<form><input name=\"email\" type=\"email\"><button>Send</button></form>");
        }
        return page("Forgot your password?", findByEmail(email) != null
                ? "<p>We sent a link to reset your password to " + html(email) + ".</p>"
                : "<p>No user has the email " + html(email) + ".</p>");
    }

    /** The signed-in user's password form; a new one given replaces the old. */
    private String editPassword(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return page("Edit password", "<p>Your session has ended.</p>");
        }
        String password = query.get("password");
        if (password == null) {
            return page("Edit password", "<form><input type=\"hidden\" name=\"fluenzID\" value=\"" + html(query.get("fluenzID"))
                    + "\"><input type=\"hidden\" name=\"token\" value=\"" + html(query.get("token"))
                    + "\"><input name=\"password\" type=\"password\"><button>Change</button></form>");
        }
        if (password.length() < 6) {
            return page("Edit password", "<p>The password needs at least 6 characters.</p>");
        }
        user.addProperty("password", password);
        return page("Edit password", "<p>Your password was changed.</p>");
    }

    private String myProgress(Map<String, String> query) {
        JsonObject user = findByToken(query.get("fluenzID"), query.get("token"));
        if (user == null) {
            return page("My progress", "<p>Your session has ended.</p>");
        }
        return page("My progress", new Progress(user, courses).html());
    }

    private JsonObject findByEmail(String email) {
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String page(String title, String body) {
        return "<html><head><title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>";
    }

    static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    private List<String> tokensOf(int userId) {
        List<String> own = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tokens.entrySet()) {
            if (entry.getValue() == userId) {
                own.add(entry.getKey());
            }
        }
        return own;
    }

    private JsonObject findByCredentials(String email, String password) {
        for (JsonElement element : users.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && user.get("password").getAsString().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findByToken(String id, String token) {
        Integer owner = token == null ? null : tokens.get(token);
        if (owner == null || !String.valueOf(owner).equals(id)) {
            return null;
        }
        for (JsonElement element : users.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == owner) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    // COURSES ---------------------------------------------------------------------------------

    /** The user and the courses: a level is active when the user owns it, a language when the user owns one of its levels. */
    private JsonObject userReply(JsonObject user, String token) {
        List<String> owned = new ArrayList<>();
        for (JsonElement level : user.getAsJsonArray("owned")) {
            owned.add(level.getAsString());
        }
        JsonArray languages = new JsonArray();
        for (JsonElement element : courses.getAsJsonArray("languages")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject language = new JsonObject();
            language.addProperty("id", source.get("id").getAsString());
            language.addProperty("language", source.get("language").getAsString());
            language.addProperty("title", source.get("title").getAsString());
            JsonArray levels = new JsonArray();
            boolean languageOwned = false;
            for (JsonElement levelElement : source.getAsJsonArray("levels")) {
                JsonObject level = levelElement.getAsJsonObject().deepCopy();
                String levelId = level.get("id").getAsString();
                boolean active = owned.contains(levelId);
                languageOwned |= active;
                level.addProperty("active", active);
                level.addProperty("zip", url() + "content/" + levelId + ".zip");
                level.add("designConfiguration", pictureAddresses(courses.getAsJsonObject("designConfiguration").deepCopy()));
                if (user.has("bookmarks") && user.getAsJsonObject("bookmarks").has(levelId)) {
                    level.add("bookmark", user.getAsJsonObject("bookmarks").get(levelId));
                }
                JsonArray audios = new JsonArray();
                for (int type = 1; type <= 2; type++) {
                    JsonObject audio = new JsonObject();
                    audio.addProperty("type", type);
                    audio.addProperty("url", url() + "audio/" + levelId + "-" + type + ".zip");
                    audios.add(audio);
                }
                level.add("audios", audios);
                for (JsonElement session : level.getAsJsonArray("sessions")) {
                    JsonObject s = session.getAsJsonObject();
                    s.addProperty("zip", url() + "content/" + s.get("id").getAsString() + ".zip");
                }
                levels.add(level);
            }
            language.addProperty("active", languageOwned);
            language.add("levels", levels);
            languages.add(language);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("user_id", user.get("id").getAsInt());
        reply.addProperty("token", token);
        reply.addProperty("user_name", user.get("name").getAsString());
        reply.addProperty("origin", user.get("origin").getAsString());
        // the store purchases that validateTransaction.php recorded for the user
        reply.addProperty("mobile_iaps", activations.values().stream().filter(owner -> owner == user.get("id").getAsInt()).count());
        reply.addProperty("user_activations", owned.size());
        reply.add("promotion", courses.get("promotion"));
        reply.add("languages", languages);
        return reply;
    }

    // AUDIO TRACKS ----------------------------------------------------------------------------

    /** The zip of a level's audio track ("SP1-1.zip": type 1 pronunciation, 2 comprehension), a file a chapter. */
    private byte[] audioZip(String name) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([A-Z]{2}\\d)-([12])\\.zip").matcher(name);
        if (!m.matches()) {
            return null;
        }
        String title = null;
        for (JsonElement language : courses.getAsJsonArray("languages")) {
            for (JsonElement level : language.getAsJsonObject().getAsJsonArray("levels")) {
                if (level.getAsJsonObject().get("id").getAsString().equals(m.group(1))) {
                    title = language.getAsJsonObject().get("title").getAsString() + " " + level.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        String type = m.group(2).equals("1") ? "Pronunciation" : "Comprehension";
        Path folder = contentDir.resolve("audio").resolve(type.toLowerCase());
        if (title == null || !Files.isDirectory(folder)) {
            return null;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
             java.util.stream.Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                zip.putNextEntry(new java.util.zip.ZipEntry(title + " " + type + " " + file.getFileName()));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A level's package ("SP1.zip": its design configuration, read as a login reply) or a
     * session's ("SP101.zip": the files of content/sessions/SP101).
     */
    private byte[] contentZip(String name) throws IOException {
        String id = name.replaceFirst("\\.zip$", "");
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        Path folder = contentDir.resolve("sessions").resolve(id);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            if (id.matches("[A-Z]{2}\\d")) {
                JsonObject level = new JsonObject();
                level.add("designConfiguration", courses.get("designConfiguration"));
                JsonArray levels = new JsonArray();
                levels.add(level);
                JsonObject language = new JsonObject();
                language.add("levels", levels);
                JsonArray languages = new JsonArray();
                languages.add(language);
                JsonObject configuration = new JsonObject();
                configuration.add("languages", languages);
                zip.putNextEntry(new java.util.zip.ZipEntry("designConfiguration.json"));
                zip.write(gson.toJson(configuration).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                try (java.util.stream.Stream<Path> files = Files.list(contentDir.resolve("levels"))) {
                    for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(file.getFileName().toString()));
                        zip.write(Files.readAllBytes(file));
                        zip.closeEntry();
                    }
                }
            } else if (Files.isDirectory(folder)) {
                try (java.util.stream.Stream<Path> files = Files.list(folder)) {
                    for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                        zip.putNextEntry(new java.util.zip.ZipEntry(file.getFileName().toString()));
                        zip.write(Files.readAllBytes(file));
                        zip.closeEntry();
                    }
                }
            } else {
                return null;
            }
        }
        return bytes.toByteArray();
    }

    // HTTP ------------------------------------------------------------------------------------

    private static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        JsonArray error = new JsonArray();
        error.add(code);
        error.add(message);
        reply.add("error", error);
        return reply;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: java courseserver.CourseServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        CourseServer server = new CourseServer(data).start(port);
        System.out.println("Course server replacement at " + server.url());
    }
}
