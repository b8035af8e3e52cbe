package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.parser.ActivationResultParser;
import com.lansalio.fluenz.parser.FlashcardsData;
import com.lansalio.fluenz.parser.MyDataParser;
import com.lansalio.fluenz.parser.RelatedProductsParser;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.parser.UserDeleteResultParser;
import com.lansalio.fluenz.parser.UserRegisterParser;

import okhttp3.RequestBody;

import qa.f_2;
import qa.l_2;
import qa.o_2;
import qa.q_2;
import qa.t_2;

import x6.b0_2;

public interface FluenzMainService {
    @f_2("getUserDashboard.php")
    b0_2<MyDataParser> getMyData(
            @t_2("fluenzID") Integer user_id,
            @t_2("token") String token,
            @t_2("device") String device
    );

    @f_2("getFlashcards.php")
    b0_2<FlashcardsData> getFlashcardsBackground(
            @t_2("fluenzID") Integer fluenzId,
            @t_2("token") String token,
            @t_2("device") String platformId
    );

    @f_2("getSession.php?type=flashcards")
    b0_2<SessionFlashcardParser> getFlashcardSession(@t_2("fluenzID") Integer fluenzId,
                                                     @t_2("token") String token,
                                                     @t_2("device") String platformId,
                                                     @t_2("sessionId") String sessionId);

    @f_2("getRelatedProducts.php")
    b0_2<RelatedProductsParser> getRelatedProducts(@t_2("type") String type,
                                                   @t_2("objectId") String id,
                                                   @t_2("fluenzID") String fluenzId,
                                                   @t_2("token") String token,
                                                   @t_2("device") String platformId);

    @f_2("deleteUser.php?action=delete")
    b0_2<UserDeleteResultParser> deleteUser(
            @t_2("fluenzID") Integer fluenzID,
            @t_2("token") String fluenzToken,
            @t_2("device") String device);

    @f_2("trialManager.php?action=createTrialUser")

    b0_2<UserRegisterParser> registerUser(
            @t_2("email") String email,
            @t_2("password") String password,
            @t_2("device") String deviceres,
            @t_2("languageId") String languageId
    );

    @l_2
    @o_2("validateTransaction.php?platform=android")
    b0_2<ActivationResultParser> validateTransaction(
            @q_2("fluenzID") RequestBody id,
            @q_2("productId") RequestBody productId,
            @q_2("hashTokenId") RequestBody androidHashToken,
            @q_2("price") float price,
            @q_2("currency") RequestBody currency,
            @q_2("release") RequestBody release
    );
}
