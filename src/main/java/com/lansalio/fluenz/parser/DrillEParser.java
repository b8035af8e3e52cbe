/*
 * Drill type "E". It uses the translate-text exercise list from DrillTranslateTextParser and only
 * overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillEParser extends DrillTranslateTextParser {

    @Override
    public String toString() {
        return "DrillEParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
