/*
 * Turns flashcard session data from the backend into lists of Flashcard objects. The parser-based
 * path checks the session for auth and maintenance errors, then passes every drill through the
 * per-drill converter and can shuffle the result. The session-id path fetches the session for the
 * stored user and maps it with FlashcardSessionMapper.
 */
package com.lansalio.fluenz.protocol;

import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.Flashcard;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.exception.AuthenticationException;
import com.lansalio.fluenz.exception.MaintenanceException;
import com.lansalio.fluenz.parser.ExerciseFlashcardParser;
import com.lansalio.fluenz.parser.FlashcardDrillParser;
import com.lansalio.fluenz.parser.SessionFlashcardParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.view.FlashcardType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

public class FlashcardsUtil {

    /**
     * Errors are checked in order, auth before maintenance, so a response flagged as both raises
     * AuthenticationException. Cards keep drill order, then card order, unless random is set.
     */
    public static List getSessionFlashcards(FlashcardType flashcardType, boolean random, SessionFlashcardParser parser) throws AuthenticationException, MaintenanceException {
        if(parser.isAuthError()) {
            throw new AuthenticationException("Invalid token");
        }else if (parser.isMaintenance()){
            throw new MaintenanceException(parser.getMessage());
        }


        List<Flashcard> flashcards = new ArrayList<>();

        for (FlashcardDrillParser drillParser : parser.getFlashcardsDrills()) {

            flashcards.addAll(getFlashcardFrom(drillParser, flashcardType));
        }

        if(random)
            Collections.shuffle(flashcards);

        return flashcards;
    }

    public static Observable<List<Flashcard>> getFlashcardFrom(String sessionId, boolean isSuperMixMode, FlashcardType flashcardType) {
        // Takes the id and token from the user saved in Preferences, so stored user info is
        // expected before this is called.
        User dbUser = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        return FluenzServiceManager.getInstance()
                .getFlashcardSession(dbUser.getId(), dbUser.getToken(), sessionId)
                .map(new FlashcardSessionMapper(flashcardType, isSuperMixMode));
    }

    public static List<Flashcard> getFlashcardFrom(FlashcardDrillParser drillParser, FlashcardType flashcardType) {
        List<Flashcard> flashcards = new ArrayList<>();

        for (ExerciseFlashcardParser f : drillParser.getFlashcards()) {

            Flashcard flashcard = new Flashcard();

            flashcard.setDrillId(drillParser.getId());
            flashcard.setAudioUrl(f.getAudio());
            flashcard.setMainLanguangeText(f.getTranslation());
            flashcard.setLearningLanguageText(f.getTexts());

            // For SUPER_MIX, each card gets one of the first two FlashcardType constants.
            // Math.random() lies in [0, 1), and rounding gives 0 below 0.5 and 1 from 0.5 up; for
            // example, 0.3 picks values()[0].
            if (flashcardType == FlashcardType.SUPER_MIX) {
                flashcard.setType(FlashcardType.values()[(int) Math.round(Math.random())]); // Random between 0 - 1.
            } else {
                flashcard.setType(flashcardType);
            }

            // Invalid cards are dropped instead of failing the drill, and each one is reported to
            // Crashlytics with its drill id and card sequence.
            if(flashcard.isValid()) {
                flashcards.add(flashcard);
            }else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Invalid Flashcard from Backend, drill: " + drillParser.getId() + " sequence: " + f.getSequence()));
            }
        }
        return flashcards;
    }
}
