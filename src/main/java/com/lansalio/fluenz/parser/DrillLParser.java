/*
 * Drill type "L". It uses the translate-audio exercise list from DrillTranslateAudioParser and
 * only overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillLParser extends DrillTranslateAudioParser {

    @Override
    public String toString() {
        return "DrillLParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
