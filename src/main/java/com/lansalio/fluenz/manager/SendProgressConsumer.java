/*
 * Passes the server's reply, cast to SendProgressResult, to ProgressManager.handleSendResponse
 * along with the track id and page captured at construction, so each send needs its own consumer.
 */
package com.lansalio.fluenz.manager;

import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.protocol.SendProgressResult;

/**
 * Rx consumer that hands the server's answer to a sent page of progress, with the page, to
 * ProgressManager.
 */
public final class SendProgressConsumer implements io.reactivex.functions.Consumer {
    public final String trackId;
    public final PendingProgress progress;

    public SendProgressConsumer(String trackId, PendingProgress progress) {
        this.trackId = trackId;
        this.progress = progress;
    }

    @Override
    public final void accept(Object object) {
        ProgressManager.handleSendResponse(trackId, progress, (SendProgressResult) object);
    }
}
