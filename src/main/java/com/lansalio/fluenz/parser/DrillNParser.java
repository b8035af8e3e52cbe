/*
 * Drill type "N". It uses the repeat-audio exercise list and clearInvalid from DrillRepeatParser
 * and only overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillNParser extends DrillRepeatParser {

    @Override
    public String toString() {
        return "DrillNParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
