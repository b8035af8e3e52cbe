/*
 * Retrofit interface for the sync endpoints, relative to the base URL set in FluenzSyncManager.
 * Both calls send the user id, token and device density type as query parameters.
 * getBookmarksProgress returns a ProgressData reply, and sendProgress posts a multipart body whose
 * progress part is serialized by the configured Gson converter.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.domain.PendingProgress;
import com.lansalio.fluenz.parser.ProgressData;

import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface FluenzSyncService {
    @retrofit2.http.GET("sync.php")
    Observable<ProgressData> getBookmarksProgress(@Query("fluenzID") Integer fluenzId,
                                            @Query("token") String token,
                                            @Query("device") String deviceType);

    @retrofit2.http.Multipart
    @retrofit2.http.POST("setProgress.php")
    Observable<SendProgressResult> sendProgress(@Query("fluenzID") String fluenzId,
                                          @Query("token") String token,
                                          @Query("device") String deviceType,
                                          @Part("progress") PendingProgress pendingProgress);

}
