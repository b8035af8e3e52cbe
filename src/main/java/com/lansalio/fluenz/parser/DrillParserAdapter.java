/*
 * Gson adapter that handles DrillParser polymorphically through a "type" string. On reading, the
 * value of "type" picks the concrete class by name, following the pattern Drill<type>Parser in
 * this package. On writing, the same token is rebuilt from the runtime class name and added to the
 * JSON, so a drill written by serialize can be read back by deserialize only if its class name
 * follows that pattern.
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

import java.lang.reflect.Type;

public class DrillParserAdapter implements JsonSerializer<DrillParser>, JsonDeserializer<DrillParser> {

    private static final String LOG_TAG = DrillParserAdapter.class.getName();

    @Override
    public DrillParser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The element must be a JSON object that contains a string "type" member.
        JsonObject jsonObject = json.getAsJsonObject();

        String type = jsonObject.get("type")
                                .getAsString();

        try {
            // The class is resolved by name, so a "type" of "A" loads DrillAParser and "H1" loads
            // DrillH1Parser. Adding a new drill type therefore only needs a class named to match,
            // placed in this same package.
            return context.deserialize(jsonObject, Class.forName(getClass().getPackage()
                                                                           .getName() + ".Drill" + type + "Parser"));
        } catch (ClassNotFoundException e) {
            // An unknown type is logged and recorded in Crashlytics before being rethrown as a
            // JsonParseException, so the whole parse fails rather than skipping the drill.
            FirebaseCrashlytics.getInstance()
                               .log("Error processing the Drill Parser");
            FirebaseCrashlytics.getInstance()
                               .recordException(e);
            throw new JsonParseException("Unknown element type: " + type, e);
        }
    }

    @Override
    public JsonElement serialize(DrillParser src, Type typeOfSrc, JsonSerializationContext context) {
        // The drill is serialized with its runtime class, so the fields declared in the subclass,
        // such as exercises, are included.
        JsonObject result = context.serialize(src, src.getClass())
                                   .getAsJsonObject();
        // Strips the leading "Drill" and trailing "Parser" from the simple name, so DrillH1Parser
        // is written as "H1", which is the inverse of the lookup in deserialize.
        result.add("type", new JsonPrimitive(src.getClass()
                                                .getSimpleName()
                                                .replaceFirst("^Drill", "")
                                                .replaceFirst("Parser$", "")));
        return result;
    }

}
