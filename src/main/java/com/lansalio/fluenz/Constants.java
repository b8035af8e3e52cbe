/*
 * Holds one shared layout constant: ten keys per row.
 */
package com.lansalio.fluenz;

public class Constants {

    public static final int NUMBER_KEYS_PER_ROW = 10;
}
