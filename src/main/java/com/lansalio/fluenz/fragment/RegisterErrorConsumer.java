package com.lansalio.fluenz.fragment;

import io.reactivex.functions.Consumer;

public final class RegisterErrorConsumer implements Consumer {
    public final String email;

    public RegisterErrorConsumer(String email) {
        this.email = email;
    }

    /**
     * Passes the captured email with the error; it receives no fragment reference.
     */
    @Override
    public final void accept(Object obj) {
        RegisterFragment.handleRegisterError(this.email, (Throwable) obj);
    }
}
