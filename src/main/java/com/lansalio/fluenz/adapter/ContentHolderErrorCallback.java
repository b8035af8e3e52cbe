/*
 * RxJava error consumer that casts each received object to Throwable and hands it to
 * ContentHolder.logLoadError.
 */
package com.lansalio.fluenz.adapter;

import io.reactivex.functions.Consumer;

public final class ContentHolderErrorCallback implements Consumer {
    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        TrackTypeExpandable.ContentHolder.logLoadError((Throwable) obj);
    }
}
