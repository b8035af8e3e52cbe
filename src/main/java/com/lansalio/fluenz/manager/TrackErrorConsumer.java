package com.lansalio.fluenz.manager;

public final class TrackErrorConsumer implements f7.g_2 {

    @Override
    public final void accept(Object object) {
        AudioTrackManager.logTrackCompleteError((Throwable) object);
    }
}
