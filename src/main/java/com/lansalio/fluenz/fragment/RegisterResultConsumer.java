package com.lansalio.fluenz.fragment;

import com.lansalio.fluenz.parser.UserRegisterParser;

import io.reactivex.functions.Consumer;

public final class RegisterResultConsumer implements Consumer {
    public final RegisterFragment fragment;
    public final String firstText;
    public final String secondText;

    /**
     * The two strings are captured at subscription time and forwarded unchanged with the parsed
     * result.
     */
    public RegisterResultConsumer(RegisterFragment registerFragment, String firstText, String secondText) {
        this.fragment = registerFragment;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    /**
     * The cast assumes the stream emits UserRegisterParser; another type throws
     * ClassCastException.
     */
    @Override
    public final void accept(Object obj) {
        RegisterFragment.handleRegisterResult(this.fragment, this.firstText, this.secondText, (UserRegisterParser) obj);
    }
}
