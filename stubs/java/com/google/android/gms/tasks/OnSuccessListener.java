/*
 * Stand-in for Google Play services' OnSuccessListener (not served by any registry here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
