package com.lansalio.fluenz.manager;

public final class ActivationCompleteAction implements f7.a_2 {

    @Override
    public final void run() {
        ActivationManager.doNothing();
    }
}
