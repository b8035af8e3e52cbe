/*
 * Sends app analytics to Firebase Analytics. It tracks two multi-step funnels, user registration
 * and in-app purchase, plus a timed trial visit. Funnel progress is stored through Preferences as
 * a stage number. Each step's method only logs, and moves the funnel on, when the stored stage is
 * the one before it and the funnel has not expired; otherwise the call does nothing. The trial
 * visit is a Visit object kept in Preferences under its event name. Pause, resume and update calls
 * add foreground seconds to it, and trialFinish sends it as a single event and clears it.
 */
package com.lansalio.fluenz.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.LanguageDescription;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

public class Analytics {

    public static void setUserId(String userId) {
        fa().setUserId(userId);
    }

    public enum TrialFinishReason {QUIT_SESSION, QUIT_APP, BACKGROUND_TIMEOUT}

    public enum PurchaseSource {
        SIDEBAR, MAIN_MENU, SESSION_MENU, JOIN_FLUENZ, LEVEL_LOCK, INDEX_LOCK, SESSION_LOCK, DRILL
    }

    public enum ActivationSource {
        POST_PURCHASE, PENDING_ACTIVATION
    }

    public enum PurchaseReject {
        ITEM_UNAVAILABLE, ITEM_ALREADY_OWNED, NETWORK_ERROR, PAYMENT_DECLINED
    }

    public enum ActivationError {
        ALREADY_ACTIVATED_WITH_ANOTHER_USER, ALREADY_HAVE_THIS_PRODUCT, COMMUNICATION_ERROR,
        SSO_ERROR
    }

    public enum LanguageSelectionSource {LANGUAGES_OFFER_MENU, PRE_DETERMINED, ALL_DEALS}

    /**
     * Set once fa() has attached the instrumentation version user property, so the property is
     * written once per process rather than on every event.
     */
    private static boolean init;
    private static final String USER_REGISTRATION_FUNNEL = "user_registration_funnel";
    private static final String PURCHASE_FUNNEL = "purchase_funnel";
    private static final String INSTRUMENTATION_VERSION = "0.10";

    /**
     * Every event in this class goes through here, so the first call of any logging method also
     * tags the user with instrumentation_version.
     */
    public static FirebaseAnalytics fa() {
        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(DApplication.getInstance());
        if (!init) {
            fbAnalytics.setUserProperty("instrumentation_version", INSTRUMENTATION_VERSION);
            init = true;
        }
        return fbAnalytics;
    }

    private static Preferences pref() {
        return Preferences.getInstance(DApplication.getInstance());
    }

    /**
     * Elapsed time is measured from the last logActivationStarted call. If that was never called,
     * elapsed_seconds is 0. Integer division truncates, so 2,999 ms is reported as 2.
     */
    public static void logActivationSuccess() {
        Long elapsedSeconds = 0L;
        if (activationStart != null) {
            Date now = new Date();
            elapsedSeconds = (now.getTime() - activationStart) / 1000;
        }
        Bundle params = new Bundle();
        params.putInt("elapsed_seconds", elapsedSeconds.intValue());
        fa().logEvent("activation__iap_validation_accepted", params);
    }

    public static void logActivationFailure(ActivationError error) {
        logActivationFailure(error.name());
    }

    /**
     * Reasons outside ActivationError are wrapped in an OTHER(A…) label, so they share the
     * fail_reason parameter with the enum names.
     */
    public static void logUnknownActivationFailure(String failReason) {
        logActivationFailure("OTHER(A" + failReason + ")");
    }

    private static void logActivationFailure(String failReason) {
        Bundle params = new Bundle();
        params.putString("fail_reason", failReason);
        fa().logEvent("activation__iap_validation_failed", params);
    }

    /**
     * Start time in epoch milliseconds, shared between logActivationStarted and
     * logActivationSuccess; it stays null until the first start.
     */
    private static Long activationStart;

    public static void logActivationStarted(ActivationSource source) {
        Bundle params = new Bundle();
        params.putString("screen_source", source.name());
        Date now = new Date();
        activationStart = now.getTime(); //Date of the activation event
        fa().logEvent("activation__iap_validation_started", params);
    }

    /**
     * Unconditionally (re)starts the registration funnel at stage 1, discarding any earlier
     * progress.
     */
    public static void logIntroVideoStarted() {
        fa().logEvent("registration__intro_video_began", null);
        pref().saveFunnel(USER_REGISTRATION_FUNNEL, 1);
    }

    /**
     * Stage 1 → 2. Elapsed seconds are counted from when stage 1 was stored.
     */
    public static void logIntroVideoStopped() {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 1 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            fa().logEvent("registration__intro_video_ended", params);
            pref().saveFunnel(USER_REGISTRATION_FUNNEL, 2);
        }
    }

    /**
     * Purchase funnel stage 1 → 2. When language is null the language parameter is left out, but
     * the event is still logged.
     */
    public static void logLanguageSelected(LanguageSelectionSource source, String language) {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 1 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putString("screen_source", source.name());
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            if (language != null) {
                params.putString("language", LanguageDescription.valueOf(language).getName());
            }
            fa().logEvent("iap__language_chose", params);
            pref().saveFunnel(PURCHASE_FUNNEL, 2);
        }
    }

    public static void logOtherPurchaseRejected(String sessionId, int failReason) {
        logPurchaseRejected(sessionId, "OTHER(A" + failReason + ")");
    }

    /**
     * Purchase funnel stage 2 → 3. It logs no elapsed time, but saving stage 3 restarts the clock
     * that logPurchaseSuccess measures from.
     */
    public static void logProductSelected(String sessionId) {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 2 && currentFunnel.isValid()) {
            User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
            Bundle params = new Bundle();
            params.putString("product_id", sessionId);
            params.putString("user_condition", user.getUserCondition().name());
            fa().logEvent("iap__product_chose", params);
            pref().saveFunnel(PURCHASE_FUNNEL, 3);
        }
    }

    /**
     * Unconditionally starts or restarts the purchase funnel at stage 1, so every later purchase
     * step depends on this having been called first.
     */
    public static void logPurchaseBegan(PurchaseSource source) {
        User user = Preferences.getInstance(DApplication.getInstance()).getUserInfo();
        Bundle params = new Bundle();
        params.putString("screen_source", source.name());
        params.putString("user_condition", user.getUserCondition().name());
        fa().logEvent("iap__purchase_began", params);
        pref().saveFunnel(PURCHASE_FUNNEL, 1);
    }

    /**
     * Cancel, store rejection and success are the three ways out of stage 3; each clears the
     * purchase funnel, so only the first of them is logged.
     */
    public static void logPurchaseCancelled(String sessionId) {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 3 && currentFunnel.isValid()) {
            Bundle params = new Bundle();
            params.putString("product_id", sessionId);
            fa().logEvent("iap__purchase_cancelled", params);
            pref().clearFunnel(PURCHASE_FUNNEL);
        }
    }

    public static void logPurchaseRejected(String sessionId, PurchaseReject failReason) {
        logPurchaseRejected(sessionId, failReason.name());
    }

    private static void logPurchaseRejected(String sessionId, String failReason) {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 3 && currentFunnel.isValid()) {
            Bundle params = new Bundle();
            params.putString("product_id", sessionId);
            params.putString("result", failReason);
            fa().logEvent("iap__purchase_store_rejected", params);
            pref().clearFunnel(PURCHASE_FUNNEL);
        }
    }

    /**
     * Elapsed seconds run from product selection (stage 3) to store acceptance, not from the start
     * of the purchase.
     */
    public static void logPurchaseSuccess(String sessionId, float price, String priceCurrencyCode) {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 3 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putString("product_id", sessionId);
            params.putFloat("price", price);
            params.putString("currency", priceCurrencyCode);
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            fa().logEvent("iap__purchase_store_accepted", params);
            pref().clearFunnel(PURCHASE_FUNNEL);
        }
    }

    /**
     * Stage 5 is set by logSubmitRegistration; server acceptance and logServerValidationProblem
     * both end the registration funnel by clearing it.
     */
    public static void logRegistrationFinished() {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 5 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            fa().logEvent("registration__form_server_accepted", params);
            pref().clearFunnel(USER_REGISTRATION_FUNNEL);
        }
    }

    /**
     * Stage 3 → 4 with no event of its own; it marks the point from which logSubmitRegistration
     * measures the time spent on the form.
     */
    public static void logRegistrationStarted() {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 3 && currentFunnel.isValid()) {
            pref().saveFunnel(USER_REGISTRATION_FUNNEL, 4);
        }
    }

    public static void logScreen(Activity activity, String screenName) {
        fa().setCurrentScreen(activity, screenName, null);
    }

    /**
     * Unlike the other purchase steps, this accepts any stage, and it abandons the funnel by
     * clearing it.
     */
    public static void logSeeOtherLanguage() {
        Funnel currentFunnel = pref().getFunnel(PURCHASE_FUNNEL);

        if (currentFunnel != null && currentFunnel.isValid()) {
            fa().logEvent("iap__see_other_language", null);
            pref().clearFunnel(PURCHASE_FUNNEL);
        }
    }

    public static void logServerValidationProblem(String problemType) {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 5 && currentFunnel.isValid()) {
            Bundle params = new Bundle();
            params.putString("problem_type", problemType);
            fa().logEvent("registration__form_server_rejected", params);
            pref().clearFunnel(USER_REGISTRATION_FUNNEL);
        }
    }

    /**
     * termsTapped is unboxed by putBoolean, so it must not be null.
     */
    public static void logSubmitRegistration(Boolean termsTapped) {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 4 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putBoolean("terms_is_tapped", termsTapped);
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            fa().logEvent("registration__form_submitted", params);
            pref().saveFunnel(USER_REGISTRATION_FUNNEL, 5);
        }
    }

    /**
     * Stage 2 → 3. The language name passes through LanguageDescription.valueOf, so it must be a
     * name that lookup accepts.
     */
    public static void logTrialLanguageSelected(String language) {
        Funnel currentFunnel = pref().getFunnel(USER_REGISTRATION_FUNNEL);

        if (currentFunnel != null && currentFunnel.getStage() == 2 && currentFunnel.isValid()) {
            Date now = new Date();
            Long elapsedSeconds = (now.getTime() - currentFunnel.getLastStageTime().getTime()) / 1000;
            Bundle params = new Bundle();
            params.putString("language_choosen", LanguageDescription.valueOf(language).getName());
            params.putInt("elapsed_seconds", elapsedSeconds.intValue());
            fa().logEvent("registration__trial_language_chose", params);
            pref().saveFunnel(USER_REGISTRATION_FUNNEL, 3);
        }
    }

    public static void updateUserCondition(User.UserCondition newCondition) {
        fa().setUserProperty("user_condition", newCondition.name());
    }

    /**
     * Starts a trial visit only if none is stored, so repeated calls keep the first visit's start
     * time and session details.
     */
    public static void trialSession(String languageName, String level, String session, String sessionId) {
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit == null) {
            trialStart(languageName, level, session, sessionId);
        }
    }

    /**
     * The event name also serves as the storage key; every other trial method reads the visit back
     * by this same string.
     */
    private static void trialStart(String languageName, String level, String session, String sessionId) {
        DLog.d("ANALYTICS", "trial start");
        Visit visit = new Visit();
        visit.setEvent("trial__visit_ended");
        visit.setLanguageName(LanguageDescription.valueOf(languageName).getName());
        visit.setLevel(level);
        visit.setSession(session);
        visit.setSessionId(sessionId);
        // startingTime marks the start of the current foreground stretch; the pause, resume and
        // update methods fold time since then into duration.
        visit.setStartingTime(new Date());

        pref().saveVisit(visit);
    }

    /**
     * Sends the stored visit's fields and accumulated duration plus leave_reason as one event,
     * then clears it so the visit is reported only once. Without a stored visit, it reports a
     * non-fatal exception to Crashlytics instead.
     */
    public static void trialFinish(TrialFinishReason reason) {
        DLog.d("ANALYTICS", "trial finish: " + reason.name());
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit != null) {
            Bundle bundle = visit.getBundle();
            bundle.putString("leave_reason", reason.name());
            fa().logEvent(visit.getEvent(), bundle);
            pref().clearVisit(visit.getEvent());
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Trial finished but no visit registered"));
        }
    }

    /**
     * Any trial visit still stored when this runs is closed and reported with reason QUIT_APP.
     */
    public static void checkPendingEvents() {
        DLog.d("ANALYTICS", "trial check pending");
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit != null) {
            Analytics.trialFinish(TrialFinishReason.QUIT_APP);
        }
    }

    /**
     * Adds the foreground seconds since startingTime to duration and stamps backgroundTime. This
     * lets resume measure the time spent away without counting it as trial time.
     */
    public static void pauseTrialVisit() {
        DLog.d("TRACK", "PAUSE VISIT");
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit != null) {
            Date now = new Date();
            Long visitDuration = (now.getTime() - visit.getStartingTime().getTime()) / 1000;
            visit.setDuration(visit.getDuration() + visitDuration.intValue());
            visit.setStartingTime(now);
            visit.setBackgroundTime(now);
            pref().saveVisit(visit);
        }
    }

    public static void resumeTrialVisit() {
        DLog.d("TRACK", "RESUME VISIT");
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit != null) {
            Date now = new Date();

            Long backgroundTime = 0L;
            if (visit.getBackgroundTime() != null) {
                backgroundTime = now.getTime() - visit.getBackgroundTime().getTime();
            }

            // When backgroundTime is set, pause has already added the foreground time, so adding
            // it again would double-count; only an unpaused visit adds its time here.
            if (visit.getBackgroundTime() != null) {
                //do nothing
            } else {
                Long visitDuration = (now.getTime() - visit.getStartingTime().getTime()) / 1000;
                visit.setDuration(visit.getDuration() + visitDuration.intValue());
            }

            // With no backgroundTime, backgroundTime stays 0 and the visit always resumes. For
            // example, 540,000 ms away (9 min) resumes, while 720,000 ms (12 min) ends the trial
            // as BACKGROUND_TIMEOUT.
            Long _10_minutes = 600000L;
            if (backgroundTime < _10_minutes) {
                visit.setStartingTime(now);
                visit.setBackgroundTime(null);
                pref().saveVisit(visit);
            } else {
                Analytics.trialFinish(TrialFinishReason.BACKGROUND_TIMEOUT);
            }

        }
    }

    /**
     * Folds elapsed time into duration and moves startingTime to now. For example, with duration
     * 30 and a start 90 s ago, duration becomes 120, and a later call counts only the time after
     * this one.
     */
    public static void updateTrialVisitDuration() {
        Visit visit = pref().getVisit("trial__visit_ended");
        if (visit != null) {
            Date now = new Date();
            Long visitDuration = (now.getTime() - visit.getStartingTime().getTime()) / 1000;
            visit.setDuration(visit.getDuration() + visitDuration.intValue());
            visit.setStartingTime(now);
            pref().saveVisit(visit);
        }
    }

}
