/*
 * Observer that receives each new LastActivityHandoff through onNewLastActivity.
 */
package com.lansalio.fluenz.interfaces;

import com.lansalio.fluenz.LastActivityHandoff;

public interface LahObserver {
    void onNewLastActivity(LastActivityHandoff lastActivityHandoff);
}
