/*
 * RxJava consumer that forwards each FlashcardsData item to
 * FluenzServiceManager.handleFlashcardBackgrounds, together with the service manager, preferences,
 * and success and failure callbacks captured at construction. The item is cast without a check, so
 * the upstream must emit FlashcardsData.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.parser.FlashcardsData;
import com.lansalio.fluenz.persistence.Preferences;

public final class FlashcardsDataConsumer implements io.reactivex.functions.Consumer {
    public final FluenzServiceManager serviceManager;
    public final Preferences preferences;
    public final Runnable onSuccess;
    public final Runnable onFailure;

    public FlashcardsDataConsumer(FluenzServiceManager serviceManager, Preferences preferences, Runnable success, Runnable failure) {
        this.serviceManager = serviceManager;
        this.preferences = preferences;
        this.onSuccess = success;
        this.onFailure = failure;
    }

    @Override
    public final void accept(Object flashcardsData) {
        FluenzServiceManager.handleFlashcardBackgrounds(this.serviceManager, this.preferences, this.onSuccess, this.onFailure, (FlashcardsData) flashcardsData);
    }
}
