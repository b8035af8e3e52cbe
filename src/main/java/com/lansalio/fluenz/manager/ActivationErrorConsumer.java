/*
 * RxJava error Consumer that keeps an activation manager, a user and a purchase parser from
 * construction. When the stream fails, it passes all three with the error to
 * ActivationManager.onValidationFailure.
 */
package com.lansalio.fluenz.manager;

import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.parser.PurchaseParser;

public final class ActivationErrorConsumer implements io.reactivex.functions.Consumer {

    public final ActivationManager activationManager;
    public final User user;
    public final PurchaseParser purchaseParser;

    public ActivationErrorConsumer(
            ActivationManager activationManager,
            User user,
            PurchaseParser parser
    ) {
        this.activationManager = activationManager;
        this.user = user;
        this.purchaseParser = parser;
    }

    @Override
    public final void accept(Object object) {
        // The cast assumes this consumer only receives Throwables; any other object raises
        // ClassCastException.
        ActivationManager.onValidationFailure(
                activationManager,
                user,
                purchaseParser,
                (Throwable) object
        );
    }
}
