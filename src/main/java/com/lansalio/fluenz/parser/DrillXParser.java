/*
 * Drill type "X". It uses the single conversation exercise from DrillConversationParser and only
 * overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillXParser extends DrillConversationParser {

    @Override
    public String toString() {
        return "DrillXParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
