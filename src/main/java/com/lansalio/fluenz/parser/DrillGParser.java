/*
 * Drill type "G". It uses the translate-audio exercise list from DrillTranslateAudioParser and
 * only overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillGParser extends DrillTranslateAudioParser {

    @Override
    public String toString() {
        return "DrillGParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
