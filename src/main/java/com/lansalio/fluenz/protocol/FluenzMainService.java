/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each method maps to a PHP script
 * relative to the configured base URL and sends its arguments as query parameters or multipart
 * parts. Each returns an RxJava Observable that emits the parsed response once subscribed. Most
 * calls send the fluenz id and token plus a device identifier.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.parser.ActivationResultParser;
import com.lansalio.fluenz.parser.FlashcardsData;
import com.lansalio.fluenz.parser.MyDataParser;
import com.lansalio.fluenz.parser.RelatedProductsParser;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.parser.UserDeleteResultParser;
import com.lansalio.fluenz.parser.UserRegisterParser;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface FluenzMainService {
    @GET("getUserDashboard.php")
    Observable<MyDataParser> getMyData(
            @Query("fluenzID") Integer user_id,
            @Query("token") String token,
            @Query("device") String device
    );

    @GET("getFlashcards.php")
    Observable<FlashcardsData> getFlashcardsBackground(
            @Query("fluenzID") Integer fluenzId,
            @Query("token") String token,
            @Query("device") String platformId
    );

    /**
     * The fixed type=flashcards in the path is sent along with the annotated query parameters,
     * which Retrofit appends after it.
     */
    @GET("getSession.php?type=flashcards")
    Observable<SessionFlashcardParser> getFlashcardSession(@Query("fluenzID") Integer fluenzId,
                                                     @Query("token") String token,
                                                     @Query("device") String platformId,
                                                     @Query("sessionId") String sessionId);

    /**
     * Unlike the other calls, fluenzID here is a String rather than an Integer.
     */
    @GET("getRelatedProducts.php")
    Observable<RelatedProductsParser> getRelatedProducts(@Query("type") String type,
                                                   @Query("objectId") String id,
                                                   @Query("fluenzID") String fluenzId,
                                                   @Query("token") String token,
                                                   @Query("device") String platformId);

    @GET("deleteUser.php?action=delete")
    Observable<UserDeleteResultParser> deleteUser(
            @Query("fluenzID") Integer fluenzID,
            @Query("token") String fluenzToken,
            @Query("device") String device);

    /**
     * Creates a trial user from the given email, password, device and language id, all sent as
     * query parameters of a GET request.
     */
    @GET("trialManager.php?action=createTrialUser")

    Observable<UserRegisterParser> registerUser(
            @Query("email") String email,
            @Query("password") String password,
            @Query("device") String deviceres,
            @Query("languageId") String languageId
    );

    /**
     * Sends a purchase to the backend as a multipart POST. The platform is fixed to android in the
     * path, and the string fields arrive as ready-made RequestBody parts.
     */
    @Multipart
    @POST("validateTransaction.php?platform=android")
    Observable<ActivationResultParser> validateTransaction(
            @Part("fluenzID") RequestBody id,
            @Part("productId") RequestBody productId,
            @Part("hashTokenId") RequestBody androidHashToken,
            @Part("price") float price,
            @Part("currency") RequestBody currency,
            @Part("release") RequestBody release
    );
}
