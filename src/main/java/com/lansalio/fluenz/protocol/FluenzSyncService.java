package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.parser.ProgressData;

import qa.q_2;
import qa.t_2;

import x6.b0_2;

/**
 * Server endpoints. All parameters go in the query string, except that progress is sent as a
 * multipart part.
 */
public interface FluenzSyncService {
    @qa.f_2("sync.php")
    b0_2<ProgressData> getBookmarksProgress(@t_2("fluenzID") Integer fluenzId,
                                            @t_2("token") String token,
                                            @t_2("device") String deviceType);

    @qa.l_2
    @qa.o_2("setProgress.php")
    b0_2<SendProgressResult> sendProgress(@t_2("fluenzID") String fluenzId,
                                          @t_2("token") String token,
                                          @t_2("device") String deviceType,
                                          @q_2("progress") PendingProgress pendingProgress);

}
