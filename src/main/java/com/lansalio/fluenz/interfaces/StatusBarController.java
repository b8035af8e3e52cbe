/*
 * Supplies a status bar colour as a boxed Integer and whether light status bars are used.
 */
package com.lansalio.fluenz.interfaces;

public interface StatusBarController {
    Integer getStatusBarColor();

    boolean useLightStatusBars();
}
