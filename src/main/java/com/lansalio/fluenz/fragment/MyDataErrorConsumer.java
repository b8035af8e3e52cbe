/*
 * RxJava error callback that casts each emitted object to Throwable and hands it, with the held
 * fragment, to MyDataFragment.onMyDataError.
 */
package com.lansalio.fluenz.fragment;

import io.reactivex.functions.Consumer;

public final class MyDataErrorConsumer implements Consumer {
    public final MyDataFragment fragment;

    public MyDataErrorConsumer(MyDataFragment myDataFragment) {
        this.fragment = myDataFragment;
    }

    @Override
    public final void accept(Object obj) {
        MyDataFragment.onMyDataError(this.fragment, (Throwable) obj);
    }
}
