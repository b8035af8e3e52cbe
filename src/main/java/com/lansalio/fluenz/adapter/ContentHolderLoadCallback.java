/*
 * RxJava consumer that keeps a content holder, a name and a flag from construction, then passes
 * them with each emitted List to that holder's addSubItems.
 */
package com.lansalio.fluenz.adapter;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class ContentHolderLoadCallback implements Consumer {
    public final TrackTypeExpandable.ContentHolder contentHolder;
    public final String name;
    public final boolean enabled;

    public ContentHolderLoadCallback(TrackTypeExpandable.ContentHolder contentHolder, String name, boolean enabled) {
        this.contentHolder = contentHolder;
        this.name = name;
        this.enabled = enabled;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        // The holder is given both as receiver and as first argument; a value that is not a List
        // fails the cast with ClassCastException.
        this.contentHolder.addSubItems(this.contentHolder, this.name, this.enabled, (List) obj);
    }
}
