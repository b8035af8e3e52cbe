/*
 * Drill type "A". It uses the repeat-audio exercise list from DrillRepeatParser and only overrides
 * toString.
 */
package com.lansalio.fluenz.parser;

public class DrillAParser extends DrillRepeatParser {

    @Override
    public String toString() {
        return "DrillAParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
