/*
 * RxJava Consumer for the error path. It casts the delivered object to Throwable and forwards it,
 * together with the captured MenuActivity$5 handler, to onDeleteUserError.
 */
package com.lansalio.fluenz.activity;

import io.reactivex.functions.Consumer;

public final class UserDeleteErrorConsumer implements Consumer {

    public final MenuActivity$5 handler;

    public UserDeleteErrorConsumer(MenuActivity$5 handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj) {
        MenuActivity$5.onDeleteUserError(this.handler, (Throwable) obj);
    }
}
