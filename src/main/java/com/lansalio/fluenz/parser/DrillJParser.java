/*
 * Drill type "J". It uses the pick-text exercise list from DrillPickAnswerParser and only
 * overrides toString.
 */
package com.lansalio.fluenz.parser;

public class DrillJParser extends DrillPickAnswerParser {

    @Override
    public String toString() {
        return "DrillKParser{" +
               "id='" + id + '\'' +
               ", sequence=" + sequence +
               ", type='" + type + '\'' +
               ", exercises=" + exercises +
               '}';
    }

}
