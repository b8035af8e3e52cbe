package com.lansalio.fluenz.adapter;

import f7.g_2;

/**
 * Receives a failure and casts it to Throwable for logLoadError.
 */
public final class ContentHolderErrorCallback implements g_2 {
    @Override // f7.g_2
    public final void accept(Object obj) {
        TrackTypeExpandable.ContentHolder.logLoadError((Throwable) obj);
    }
}
