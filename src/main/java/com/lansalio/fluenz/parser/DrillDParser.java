/*
 * Drill type "D". It uses the translate-text exercise list from DrillTranslateTextParser and only
 * overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillDParser extends DrillTranslateTextParser {

    @Override
    public String toString() {
        return "DrillDParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
