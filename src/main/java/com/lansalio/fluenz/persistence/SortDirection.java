/*
 * Per-column sort order for QueryData; any value other than ASC sorts descending.
 */
package com.lansalio.fluenz.persistence;

public enum SortDirection {
    DESC, ASC
}
