/*
 * Video drill base for types W, Y and Z. It adds no fields, and its toString prints the inherited
 * file instead of an exercise list.
 */
package com.lansalio.fluenz.parser;

public class DrillVideoParser extends DrillParser {
    @Override
    public String toString() {
        return "DrillVideoParser{" +
                "id='" + id + '\'' +
                ", sequence=" + sequence +
                ", type='" + type + '\'' +
                ", file='" + file + '\'' +
                '}';
    }
}
