/*
 * Drill type "F". It uses the translate-audio exercise list from DrillTranslateAudioParser and
 * only overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillFParser extends DrillTranslateAudioParser {

    @Override
    public String toString() {
        return "DrillFParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
