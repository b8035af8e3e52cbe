/*
 * Keeps app settings and user data in four SharedPreferences files behind one lazily created
 * shared instance. The main file holds the signed-in user, device id, trial flag, audio and
 * flashcard URLs and challenge flags. The permanent file holds purchase and trial timestamps, sale
 * tracks and promotion settings. Two Prefser-wrapped files store product details and analytics
 * events, funnels and visits as whole objects. Every read or write of the two plain files runs
 * inside a lock on that file's object, and writes use commit, so they finish before the method
 * returns. getInstance must run before anything else, and deleteAllInfo wipes only the main file
 * while carrying over the device id and last handoff id.
 */
package com.lansalio.fluenz.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.adapter.ProductItem;
import com.lansalio.fluenz.analytics.Analytics;
import com.lansalio.fluenz.analytics.Event;
import com.lansalio.fluenz.analytics.Funnel;
import com.lansalio.fluenz.analytics.Visit;
import com.lansalio.fluenz.broadcast.PromotionMonitor;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.parser.PromotionConfig;

import com.github.pwittchen.prefser.library.rx2.Prefser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.UUID;

/**
 * Preferences to save user info, token and bool values through shared preferences.
 */
public class Preferences {

    /**
     * Set only by the first getInstance call, which also sets every instance field.
     */
    private static Preferences instance;
    /**
     * The main file is the only one deleteAllInfo clears; the perma file is never cleared in this
     * class, and the last two are reached only through Prefser.
     */
    private static final String PREFERENCE_FILE_KEY = "com.lansalio.fluenz.preferences";
    private static final String PERMA_PREFERENCE_FILE_KEY = "com.lansalio.fluenz.preferences.perma";
    private static final String ACTIVATIONS_PREFERENCE_FILE_KEY = "com.lansalio.fluenz.preferences.activations";
    private static final String EVENTS_PREFERENCE_FILE_KEY = "com.lansalio.fluenz.preferences.events";

    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String TRIAL_USER_KEY = "trialUserMode";
    private static final String USER_ID_KEY = "userIdToken";
    private static final String USER_NAME_KEY = "userNameToken";
    private static final String USER_USERNAME_KEY = "userUsernameToken";
    private static final String USER_TOKEN_KEY = "userToken";
    /**
     * Stored as epoch milliseconds.
     */
    private static final String USER_LAST_VERIFICATION = "userLastVerification";
    private static final String USER_TYPE_KEY = "userTypeKey";
    private static final String USER_IAP_COUNT = "userIapCount";
    private static final String USER_LANG_OWNED = "userLanguageOwned";
    private static final String DEBUG_DOMAIN_URL_KEY = "debugDomainUrl";
    private static final String PROMO_SHOW_KEY = "showPromotion";
    private static final String PROMO_BUTTON_LABEL_KEY = "promoButtonLabel";
    private static final String PROMO_FONT_COLOR_KEY = "promoFontColor";
    private static final String PROMO_BUTTON_BG_COLOR_KEY = "promoButtonColor";
    /**
     * Holds the signature of the last stored promotion config, which setPromotionConfig uses to
     * skip unchanged configs.
     */
    private static final String PROMO_MD5 = "promoMd5";
    private static final String LAST_HANDOFF_ID_KEY = "lastHandoffId";

    //Prefix and suffix keys for shared preferences
    private static final String BOUGHT_LANGUAGE_PREFIX = "buy-";
    /**
     * Both the try and buy prefixes are followed directly by a user id and then a language, with
     * no separator.
     */
    private static final String TRY_LANGUAGE_PREFIX = "try-";
    private static final String LEVEL_CHALLENGE_MODE_SUFFIX = "-ChallengeMode";

    private SharedPreferences pref;
    private SharedPreferences permaPref;
    /**
     * Keys here are product SKUs; values are stored and read back through Prefser as ProductItem
     * objects.
     */
    private Prefser activationsPref;
    /**
     * Event keys are userId_event_additionalKey, while funnels and visits are stored under their
     * bare name or event string.
     */
    private Prefser eventsPref;

    private Preferences() {
    }

    /**
     * Creates a Preferences instance available throughout the app.
     *
     * @return {@link Preferences} instance.
     */
    public static Preferences getInstance(Context context) {
        // Not synchronized: the Context of the first call opens the files, and the Context of
        // every later call is ignored.
        if (instance == null) {
            instance = new Preferences();
            instance.pref = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
            instance.permaPref = context.getSharedPreferences(PERMA_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
            instance.activationsPref = new Prefser(context.getSharedPreferences(ACTIVATIONS_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE));
            instance.eventsPref = new Prefser(context.getSharedPreferences(EVENTS_PREFERENCE_FILE_KEY, Context.MODE_PRIVATE));
        }
        return instance;
    }

    /**
     * Rebuilds the URI from its scheme, authority, path and fragment, dropping only the query, so
     * a path /a.png with query v=2 comes back as /a.png with no query; throws URISyntaxException
     * on malformed input.
     */
    private String getUrlWithoutParameters(String url)
            throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null, // Ignore the query part of the input url
                uri.getFragment()).toString();
    }

    /**
     * Uses the same bare-name key that saveFunnel writes.
     */
    public void clearFunnel(String funnelName) {
        eventsPref.remove(funnelName);
    }

    /**
     * saveVisit keys visits by Visit.getEvent(), so pageName must be that string.
     */
    public void clearVisit(String pageName) {
        eventsPref.remove(pageName);
    }

    /**
     * The two ids are read before the clear and written back in the same commit, so they survive
     * the wipe. If no device id existed, getDeviceId creates and commits one first; re-entering
     * the pref lock is allowed because Java monitors are reentrant.
     */
    public boolean deleteAllInfo() {
        synchronized (pref) {
            String deviceId = getDeviceId();
            String lastHandoffId = getLastHandoffId();
            SharedPreferences.Editor edit = pref.edit();
            edit.clear();
            edit.putString(DEVICE_ID_KEY, deviceId);
            edit.putString(LAST_HANDOFF_ID_KEY, lastHandoffId);
            return edit.commit();
        }
    }

    /**
     * Removes only the keys updateUserInfo writes, so the device id, trial flag, URLs and
     * challenge flags stay. Analytics is set to UNKNOWN before the commit, whatever the commit
     * returns.
     */
    public boolean deleteUserInfo() {
        synchronized (pref) {
            SharedPreferences.Editor edit = pref.edit();
            edit.remove(USER_ID_KEY);
            edit.remove(USER_NAME_KEY);
            edit.remove(USER_USERNAME_KEY);
            edit.remove(USER_TOKEN_KEY);
            edit.remove(USER_LAST_VERIFICATION);
            edit.remove(USER_TYPE_KEY);
            edit.remove(USER_IAP_COUNT);
            edit.remove(USER_LANG_OWNED);
            User.UserCondition userCondition = User.UserCondition.UNKNOWN;
            Analytics.updateUserCondition(userCondition);
            return edit.commit();
        }
    }

    /**
     * Joins the track, the char 't' and the ordinal, so track "fr1" with ordinal 3 gives "fr1t3".
     * These keys share the main file with every other key.
     */
    public String getAudioKey(final String track, final int ordinal) {
        return track + 't' + ordinal;
    }

    public String getAudioZipUrl(final String track, final int ordinal) {
        synchronized (pref) {
            String key = getAudioKey(track, ordinal);
            return pref.getString(key, null);
        }
    }

    /**
     * Builds the key from the prefix, the stored user's id and the language, so user 42 with "es"
     * gives buy-42es; returns -1 if nothing was saved. With no stored user, the id is 0.
     */
    public long getBoughtLanguageTimestamp(String language) {
        synchronized (permaPref) {
            User userInfo = getUserInfo();
            DLog.d("TRACK", "get bought language: " + BOUGHT_LANGUAGE_PREFIX + userInfo.getId() + language);
            return permaPref.getLong(BOUGHT_LANGUAGE_PREFIX + userInfo.getId() + language, -1);
        }
    }

    public String getDebugDomainUrl() {
        synchronized (pref) {
            return pref.getString(DEBUG_DOMAIN_URL_KEY, null);
        }
    }

    /**
     * The first call creates a random UUID and commits it at once, so later calls return the same
     * id.
     */
    public String getDeviceId() {
        synchronized (pref) {
            String deviceId = pref.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(DEVICE_ID_KEY, deviceId);
                edit.commit();
            }
            return deviceId;
        }
    }

    /**
     * Looks up the key that saveEvent builds, using the stored user's id, and returns null when it
     * is absent.
     */
    public Event getEvent(String event, String additionalKey) {
        User user = getUserInfo();
        String userId = user != null ? user.getId().toString() : "unknown";
        return eventsPref.get(userId + '_' + event + '_' + additionalKey, Event.class, null);
    }

    /**
     * Returns the URL exactly as updateFlashcardBackgroundUrl stored it, query string included.
     */
    public String getFlashcardBackgroudUrl(String flashcardId) {
        synchronized (pref) {
            String key = flashcardId + "-background";
            return pref.getString(key, null);
        }
    }

    public Funnel getFunnel(String key) {
        return eventsPref.get(key, Funnel.class, null);
    }

    public String getLastHandoffId() {
        synchronized (pref) {
            return pref.getString(LAST_HANDOFF_ID_KEY, null);
        }
    }

    /**
     * Returns null when no item has been saved for this sku.
     */
    public ProductItem getProductDetails(String sku) {
        return activationsPref.get(sku, ProductItem.class, null);
    }

    /**
     * Builds a new PromotionConfig from the stored values, falling back to fixed defaults for any
     * value setPromotionConfig has not written. The stored signature is not copied into it.
     */
    public PromotionConfig getPromotionConfig() {
        synchronized (permaPref) {
            PromotionConfig promotionConfig = new PromotionConfig();
            promotionConfig.setShow(permaPref.getBoolean(PROMO_SHOW_KEY, false));
            promotionConfig.getVisualConfig().getButton().setLabel(permaPref.getString(PROMO_BUTTON_LABEL_KEY, "Deals"));
            promotionConfig.getVisualConfig().getButton().setFontColor(permaPref.getString(PROMO_FONT_COLOR_KEY, "FFFFFF"));
            promotionConfig.getVisualConfig().getButton().setBgColor(permaPref.getString(PROMO_BUTTON_BG_COLOR_KEY, "FF0000"));
            return promotionConfig;
        }
    }

    /**
     * The key is the try- prefix plus the stored user's id. It returns the language last passed to
     * saveTryLanguage for that id, or null.
     */
    public String getTryLanguage(int userId) {
        synchronized (permaPref) {
            User userInfo = getUserInfo();
            return permaPref.getString(TRY_LANGUAGE_PREFIX + userInfo.getId(), null);
        }
    }

    /**
     * The key is the try- prefix, the stored user's id and the language; returns -1 if nothing was
     * saved.
     */
    public long getTryLanguageTimestamp(String language) {
        synchronized (permaPref) {
            User userInfo = getUserInfo();
            DLog.d("TRACK", "get try language: " + TRY_LANGUAGE_PREFIX + userInfo.getId() + language);
            return permaPref.getLong(TRY_LANGUAGE_PREFIX + userInfo.getId() + language, -1);
        }
    }

    /**
     * Returns a new User on every call. Missing values fall back to 0, null or a Date at epoch 0,
     * so with nobody signed in the id is 0.
     */
    public User getUserInfo() {
        synchronized (pref) {
            User user = new User();
            user.setId(pref.getInt(USER_ID_KEY, 0));
            user.setName(pref.getString(USER_NAME_KEY, null));
            user.setUsername(pref.getString(USER_USERNAME_KEY, null));
            user.setToken(pref.getString(USER_TOKEN_KEY, null));
            user.setLastVerification(new Date(pref.getLong(USER_LAST_VERIFICATION, 0)));
            user.setOrigin(pref.getString(USER_TYPE_KEY, null));
            user.setIapCount(pref.getInt(USER_IAP_COUNT, 0));
            user.setActivatedLanguages(pref.getInt(USER_LANG_OWNED, 0));
            return user;
        }
    }

    public Visit getVisit(String key) {
        return eventsPref.get(key, Visit.class, null);
    }

    /**
     * A null or empty contentId returns false without reading; otherwise the key is contentId +
     * "-ChallengeMode", defaulting to false.
     */
    public boolean isChallengeModeActivated(final String contentId) {
        if (!TextUtils.isEmpty(contentId)) {
            synchronized (pref) {
                return pref.getBoolean(contentId + LEVEL_CHALLENGE_MODE_SUFFIX, false);
            }
        }
        return false;
    }

    /**
     * Keyed by the raw saleTrack string in the permanent file, so a registration survives
     * deleteAllInfo.
     */
    public boolean isSaleTrackRegistered(String saleTrack) {
        synchronized (permaPref) {
            return permaPref.getBoolean(saleTrack, false);
        }
    }

    /**
     * Defaults to true, which also applies after deleteAllInfo, since that clears this key.
     */
    public boolean isTrialUserMode() {
        synchronized (pref) {
            return pref.getBoolean(TRIAL_USER_KEY, true);
        }
    }

    public void registerSaleTrack(String saleTrack) {
        synchronized (permaPref) {
            SharedPreferences.Editor edit = permaPref.edit();
            edit.putBoolean(saleTrack, true);
            edit.commit();
        }
    }

    public void removeProductDetails(String sku) {
        activationsPref.remove(sku);
    }

    /**
     * Stores the current time in milliseconds. getBoughtLanguageTimestamp reads with the stored
     * user's id, so it finds this entry only when userId matches that id.
     */
    public void saveBoughtLanguage(int userId, String language) {
        synchronized (permaPref) {
            SharedPreferences.Editor edit = permaPref.edit();
            DLog.d("TRACK", "saving bought language: " + BOUGHT_LANGUAGE_PREFIX + userId + language);
            edit.putLong(BOUGHT_LANGUAGE_PREFIX + userId + language, System.currentTimeMillis());
            edit.commit();
        }
    }

    /**
     * The key joins user id, event and additionalKey with underscores, so user 7, event "open" and
     * key "home" give 7_open_home. Saving again under the same key replaces the old Event.
     */
    public void saveEvent(String event, Bundle paramsBundle, String additionalKey) {
        User user = getUserInfo();
        String userId = user != null ? user.getId().toString() : "unknown";
        Event e = new Event(userId, event, paramsBundle);
        eventsPref.put(userId + '_' + event + '_' + additionalKey, e);
    }

    /**
     * Step 1 starts a new Funnel, replacing any stored one. A larger step loads the stored funnel
     * and sets its stage, and a step of 0 or less stores nothing. step is unboxed, so a null step
     * throws NullPointerException.
     */
    public void saveFunnel(String name, Integer step) {
        Funnel funnel = null;
        if (step == 1) {
            funnel = new Funnel(name);
        } else if (step > 1) {
            funnel = getFunnel(name);
            funnel.setStage(step);
        }
        if (funnel != null) {
            eventsPref.put(name, funnel);
        }
    }

    public void saveProductDetails(String sku, ProductItem productItem) {
        activationsPref.put(sku, productItem);
    }

    /**
     * Writes two keys in one commit: the timestamp under try- + userId + language, and the
     * language itself under try- + userId. The most recent call therefore decides what
     * getTryLanguage returns for that id.
     */
    public void saveTryLanguage(int userId, String language) {
        synchronized (permaPref) {
            SharedPreferences.Editor edit = permaPref.edit();
            DLog.d("TRACK", "saving try language: " + TRY_LANGUAGE_PREFIX + userId + language);
            edit.putLong(TRY_LANGUAGE_PREFIX + userId + language, System.currentTimeMillis());
            edit.putString(TRY_LANGUAGE_PREFIX + userId, language);
            edit.commit();
        }
    }

    /**
     * Keyed by the visit's event string, so a later visit with the same event replaces the earlier
     * one.
     */
    public void saveVisit(Visit v) {
        eventsPref.put(v.getEvent(), v);
    }

    /**
     * Any null argument returns false without writing. Otherwise it returns the result of commit,
     * and ordinal is unboxed only after the null check.
     */
    public boolean setAudioZipUrl(final String track, final Integer ordinal, final String url) {
        synchronized (pref) {
            if (track != null && ordinal != null && url != null) {
                SharedPreferences.Editor edit = pref.edit();
                String key = getAudioKey(track, ordinal);
                DLog.d("TRACK", "SAVING audio track: " + key + " url: " + url);
                edit.putString(key, url);
                return edit.commit();
            }
            return false;
        }
    }

    /**
     * A null or empty levelId returns false and writes nothing.
     */
    public boolean setChallengeModeStatus(final String levelId, final boolean status) {
        if (!TextUtils.isEmpty(levelId)) {
            synchronized (pref) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean(levelId + LEVEL_CHALLENGE_MODE_SUFFIX, status);
                return edit.commit();
            }
        }

        return false;
    }

    public void setDebugDomainUrl(String url) {
        synchronized (pref) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(DEBUG_DOMAIN_URL_KEY, url);
            edit.commit();
        }
    }

    public void setLastHandoffId(String id) {
        synchronized (pref) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(LAST_HANDOFF_ID_KEY, id);
            edit.commit();
        }
    }

    /**
     * Writes only when no signature is stored or the new one differs, so the same config passed
     * twice writes nothing the second time and returns false. On a change, the values and
     * signature go in one commit, and PromotionMonitor is notified whatever the commit returns.
     */
    public boolean setPromotionConfig(PromotionConfig promotionConfig) {
        synchronized (permaPref) {
            boolean notifyChanges = false;
            String md5 = permaPref.getString(PROMO_MD5, null);
            String currentMd5 = promotionConfig.getSignature();
            if (md5 == null || !currentMd5.equals(md5)) {
                SharedPreferences.Editor edit = permaPref.edit();
                edit.putBoolean(PROMO_SHOW_KEY, promotionConfig.isShow());
                edit.putString(PROMO_BUTTON_LABEL_KEY, promotionConfig.getVisualConfig().getButton().getLabel());
                edit.putString(PROMO_FONT_COLOR_KEY, promotionConfig.getVisualConfig().getButton().getFontColor());
                edit.putString(PROMO_BUTTON_BG_COLOR_KEY, promotionConfig.getVisualConfig().getButton().getBgColor());
                edit.putString(PROMO_MD5, currentMd5);
                notifyChanges = edit.commit();
                PromotionMonitor.getInstance().notifyPromoChanges();
            }
            return notifyChanges;
        }
    }

    public void setTrialUserMode(boolean trial) {
        synchronized (pref) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean(TRIAL_USER_KEY, trial);
            edit.commit();
        }
    }

    /**
     * A null flashcardId, or a null or blank newUrl, returns false. newUrl is stored as given when
     * the stored value differs from its trimmed form.
     */
    public boolean updateFlashcardBackgroundUrl(String flashcardId, String newUrl) {
        boolean changedValue = false;
        String oldUrl = null;
        synchronized (pref) {
            if (flashcardId != null && newUrl != null && !newUrl.trim().isEmpty()) {
                String key = flashcardId + "-background";
                oldUrl = pref.getString(key, null);
                if (oldUrl == null || !oldUrl.equals(newUrl.trim())) {
                    SharedPreferences.Editor edit = pref.edit();
                    DLog.d("TRACK", "SAVING flashcards background url: " + key + " url: " + newUrl);
                    edit.putString(key, newUrl);
                    edit.commit();
                }
                // This runs after the write, so a URL that fails to parse is still stored, and the
                // error leaves the result false. Queries are stripped from both URLs before
                // comparing, so stored a.png?v=1 and new a.png?v=2 are saved but return false.
                try {
                    oldUrl = oldUrl != null ? getUrlWithoutParameters(oldUrl) : "";
                    String newUrlInternal = getUrlWithoutParameters(newUrl.trim());
                    DLog.d("TRACK", "flashcards background newUrl: " + newUrlInternal + " vs oldUrl: " + oldUrl);
                    changedValue = !oldUrl.equals(newUrlInternal);
                } catch (Exception e) {
                    DLog.e("TRACK", "Error processing background url", e);
                }
            }
            return changedValue;
        }
    }

    /**
     * Writes every user field in one commit and updates Analytics before the commit runs.
     * getLastVerification must not be null.
     */
    public boolean updateUserInfo(User user) {
        synchronized (pref) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt(USER_ID_KEY, user.getId());
            edit.putString(USER_NAME_KEY, user.getName());
            edit.putString(USER_USERNAME_KEY, user.getUsername());
            edit.putString(USER_TOKEN_KEY, user.getToken());
            edit.putLong(USER_LAST_VERIFICATION, user.getLastVerification().getTime());
            edit.putString(USER_TYPE_KEY, user.getOrigin());
            edit.putInt(USER_IAP_COUNT, user.getIapCount());
            edit.putInt(USER_LANG_OWNED, user.getActivatedLanguages());
            Analytics.updateUserCondition(user.getUserCondition());
            Analytics.setUserId(user.getId().toString());
            return edit.commit();
        }
    }
}
