/*
 * Drill type "Y". It is a video drill that uses the inherited file field and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillYParser extends DrillVideoParser {

    @Override
    public String toString() {
        return "DrillYParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", file='" + file + '\'' +
               '}';
    }
}
