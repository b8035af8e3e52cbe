/*
 * A single callback, onLogOut, for an implementer to react to logging out.
 */
package com.lansalio.fluenz.interfaces;

public interface AuthListener {
    void onLogOut();
}
