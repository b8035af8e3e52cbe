package com.lansalio.fluenz.fragment;

import com.lansalio.fluenz.parser.UserRegisterParser;

import io.reactivex.functions.Consumer;

public final class RegisterResultConsumer implements Consumer {
    public final RegisterFragment fragment;
    public final String email;
    public final String password;

    /**
     * The email and password are captured at subscription time and forwarded unchanged with the
     * parsed result.
     */
    public RegisterResultConsumer(RegisterFragment registerFragment, String email, String password) {
        this.fragment = registerFragment;
        this.email = email;
        this.password = password;
    }

    /**
     * The cast assumes the stream emits UserRegisterParser; another type throws
     * ClassCastException.
     */
    @Override
    public final void accept(Object obj) {
        RegisterFragment.handleRegisterResult(this.fragment, this.email, this.password, (UserRegisterParser) obj);
    }
}
