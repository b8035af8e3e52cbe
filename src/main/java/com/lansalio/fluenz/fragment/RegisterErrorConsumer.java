package com.lansalio.fluenz.fragment;

import io.reactivex.functions.Consumer;

public final class RegisterErrorConsumer implements Consumer {
    public final String text;

    public RegisterErrorConsumer(String text) {
        this.text = text;
    }

    /**
     * Passes the captured text with the error; it receives no fragment reference.
     */
    @Override
    public final void accept(Object obj) {
        RegisterFragment.handleRegisterError(this.text, (Throwable) obj);
    }
}
