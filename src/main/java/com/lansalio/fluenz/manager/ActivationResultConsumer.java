/*
 * RxJava Consumer that casts each emitted item to ActivationResultParser and forwards it, with the
 * captured activation manager, to ActivationManager.forwardActivationResult. An item of another
 * type raises ClassCastException.
 */
package com.lansalio.fluenz.manager;

import com.lansalio.fluenz.parser.ActivationResultParser;

public final class ActivationResultConsumer implements io.reactivex.functions.Consumer {

    public final ActivationManager activationManager;

    public ActivationResultConsumer(ActivationManager activationManager) {
        this.activationManager = activationManager;
    }

    @Override
    public final void accept(Object object) {
        ActivationManager.forwardActivationResult(
                activationManager,
                (ActivationResultParser) object
        );
    }
}
