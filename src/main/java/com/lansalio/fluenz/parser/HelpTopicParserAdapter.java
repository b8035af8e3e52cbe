/*
 * Lets Gson read a help topic into the HelpTopicParser subclass whose class name is built from the
 * JSON "type" field. Accordeon topics get extra steps: the topic is read first, then the remaining
 * keys of the same object are read as a map of items, H2 is removed and H becomes H1, and the
 * result is set on the topic. Serialising writes only an object holding the runtime class's simple
 * name as type. A type with no matching class is logged to Crashlytics and rethrown as a
 * JsonParseException.
 */
package com.lansalio.fluenz.parser;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class HelpTopicParserAdapter implements JsonSerializer<HelpTopicParser>, JsonDeserializer<HelpTopicParser> {

    private static final String LOG_TAG = HelpTopicParserAdapter.class.getName();

    @Override
    public HelpTopicParser deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = element.getAsJsonObject();

        // If the "type" key is missing, get returns null and this line throws a
        // NullPointerException; an empty type string makes substring(0, 1) below throw.
        String typeName = jsonObject.get("type").getAsString();
        // Upper-cases only the first letter, so "accordeon" becomes "Accordeon" and the class
        // looked up is HelpAccordeonTopicParser. The rest of the name keeps its case, so
        // "dictionary" leads to HelpDictionaryTopicParser.
        typeName = typeName.substring(0, 1).toUpperCase() + typeName.substring(1);
        // Accordeon topics take the item-building path; every other type is read directly into its
        // class.
        if (typeName.compareToIgnoreCase("accordeon") == 0) {
            try {
                // Reads type, name and any other mapped fields into the subclass. This has to
                // happen before the removals below, because they take those keys out of the same
                // object.
                HelpAccordeonTopicParser topicParser = context.deserialize(jsonObject,
                        Class.forName(getClass().getPackage().getName() + ".Help" + typeName + "TopicParser"));

                // With type and name removed, the object holds only item entries, so the map read
                // next has one entry per item key. This changes the JsonObject that Gson passed
                // in.
                jsonObject.remove("type");
                jsonObject.remove("name");

                // Unchecked cast; the TypeToken makes Gson build each value as a
                // HelpAccordeonTopicItemParser.
                LinkedHashMap<String, HelpAccordeonTopicItemParser> items =
                        (LinkedHashMap<String, HelpAccordeonTopicItemParser>)context.deserialize(jsonObject, new TypeToken<LinkedHashMap<String, HelpAccordeonTopicItemParser>>(){}.getType());

                // Drop the H2 item; if both H and H1 exist drop H, otherwise rename H to H1

                if(items.keySet().contains("H2")) {
                    items.remove("H2");
                }

                // For example, keys H, H1 and X end as H1 and X, while keys H, X and H2 end as H1
                // and X.
                if (items.keySet().contains("H") && items.keySet().contains("H1")) {
                    items.remove("H");
                }
                else if (items.keySet().contains("H")) {

                    // Rebuilding the map instead of removing and re-adding keeps H1 at the
                    // position H had, so H, A, B become H1, A, B.
                    LinkedHashMap<String, HelpAccordeonTopicItemParser> correctedItems = new LinkedHashMap<>(items.size());

                    for(String key : items.keySet()) {

                        // The comparison ignores case, so a key "h" would also become H1, although
                        // this branch runs only when an exact "H" key exists.
                        if(key.compareToIgnoreCase("H") == 0) {
                            correctedItems.put("H1", items.get(key));
                        }
                        else {
                            correctedItems.put(key, items.get(key));
                        }
                    }

                    items = correctedItems;
                }

                topicParser.setItems(items);
                return topicParser;


            } catch (ClassNotFoundException cnfe) {

                // Adds a log entry and records the exception with Crashlytics before rethrowing,
                // so the failure is reported even if the caller catches the JsonParseException.
                FirebaseCrashlytics.getInstance().log("Error processing the Drill Parser");
                FirebaseCrashlytics.getInstance().recordException(cnfe);

                throw new JsonParseException("Unknown element type: " + typeName, cnfe);
            }
        }
        else {
            try {
                // Any type other than Accordeon is read straight into the named subclass, with no
                // item handling.
                return context.deserialize(jsonObject,
                        Class.forName(getClass().getPackage().getName() + ".Help" + typeName + "TopicParser"));
            } catch (ClassNotFoundException cnfe) {

                FirebaseCrashlytics.getInstance().log("Error processing the Drill Parser");
                FirebaseCrashlytics.getInstance().recordException(cnfe);

                throw new JsonParseException("Unknown element type: " + typeName, cnfe);
            }
        }
    }

    @Override
    public JsonElement serialize(HelpTopicParser src, Type typeOfSrc, JsonSerializationContext context) {

        // Only type is written, for example "HelpDictionaryTopicParser"; name and the subclass
        // fields are not included in the output.
        JsonObject jsonObject = new JsonObject();

        jsonObject.add("type", new JsonPrimitive(src.getClass().getSimpleName()));

        return jsonObject;

    }
}
