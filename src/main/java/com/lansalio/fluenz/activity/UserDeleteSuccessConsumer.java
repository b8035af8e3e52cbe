/*
 * RxJava Consumer for the success path. It casts each emitted object to UserDeleteResultParser and
 * passes it, with the captured MenuActivity$5 handler, to onDeleteUserResult.
 */
package com.lansalio.fluenz.activity;

import com.lansalio.fluenz.parser.UserDeleteResultParser;

import io.reactivex.functions.Consumer;

public final class UserDeleteSuccessConsumer implements Consumer {

    public final MenuActivity$5 handler;

    public UserDeleteSuccessConsumer(MenuActivity$5 handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj) {
        MenuActivity$5.onDeleteUserResult(this.handler, (UserDeleteResultParser) obj);
    }
}
