/*
 * RxJava success callback on a raw Consumer that casts each emitted item to MyDataParser and
 * passes it, with the held fragment, to MyDataFragment.onMyDataLoaded.
 */
package com.lansalio.fluenz.fragment;

import com.lansalio.fluenz.parser.MyDataParser;

import io.reactivex.functions.Consumer;

public final class MyDataParsedConsumer implements Consumer {
    public final MyDataFragment fragment;

    public MyDataParsedConsumer(MyDataFragment myDataFragment) {
        this.fragment = myDataFragment;
    }

    @Override
    public final void accept(Object obj) {
        MyDataFragment.onMyDataLoaded(this.fragment, (MyDataParser) obj);
    }
}
