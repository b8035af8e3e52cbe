/*
 * Observer that is handed an int status through onStatusChange.
 */
package com.lansalio.fluenz.interfaces;

public interface BookmarkObserver {
    void onStatusChange(int status);
}
