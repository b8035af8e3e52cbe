/*
 * Drill type "H1". It uses the single conversation exercise from DrillConversationParser and only
 * overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillH1Parser extends DrillConversationParser {

    @Override
    public String toString() {
        return "DrillH1Parser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
