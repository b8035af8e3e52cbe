/*
 * Picks a language code for the store from local database rows, preferences and the application's
 * best-seller list. inferStoreLanguage splits on whether bookmark rows exist, then sorts languages
 * into fully owned, partially owned and not owned by reading active level ids, whose first two
 * characters name the language and third character the level. Each helper reruns its database
 * query on every call, so results always reflect current rows and nothing is cached.
 */
package com.lansalio.fluenz.util;

import android.database.Cursor;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.domain.User;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.BookmarkQueries;
import com.lansalio.fluenz.persistence.queries.LevelQueries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguangeStats {

    private Preferences pref;

    private LanguangeStats() {
        pref = Preferences.getInstance(DApplication.getInstance());
    }

    private static LanguangeStats instance;

    /**
     * Creates the single instance lazily under a class lock, so concurrent first callers share one
     * object; construction needs the application instance to exist.
     */
    public static LanguangeStats getInstance() {
        synchronized (LanguangeStats.class) {
            if(instance == null) {
                instance = new LanguangeStats();
            }

            return instance;
        }
    }

    /**
     * Keeps only the languages that also appear in a fresh bookmark query.
     */
    private Set<String> filterWithBookmark(Set<String> set) {
        Set<String> filterSet = new HashSet<>();
        List<String> bookmarks = getBookmarks();
        for (String lang : set) {
            if (bookmarks.contains(lang)) {
                filterSet.add(lang);
            }
        }

        return filterSet;
    }

    private String findFirstMatch(List<String> bookmarks, Set<String> set) {
        for (String bookmark : bookmarks) {
            if (set.contains(bookmark)) {
                return bookmark;
            }
        }

        return null;
    }

    /**
     * Returns the first best seller that is not fully owned; e.g. best sellers [FR, IT] with FR5
     * active gives IT. If all are fully owned it falls back to the first bookmark row, then to the
     * first best seller, so the best-seller list must not be empty.
     */
    private String getLanguageBasedOnTopSeller() {
        List<String> topLang = getTopSaleLanguages();
        String fallback = topLang.get(0);
        for (String lang : getFullyOwnedLanguages()) {
            topLang.remove(lang);
        }

        if (topLang.size() > 0) {
            return topLang.get(0);
        }

        String last = getLastActivityLanguage();
        if (last != null) {
            return last;
        }

        return fallback;
    }

    /**
     * Best-seller order breaks ties between candidates; null when the set is empty or holds no
     * best seller.
     */
    private String getTopSellerFrom(Set<String> set) {
        if (set.size() > 0) {
            for (String lang : getTopSaleLanguages()) {
                if (set.contains(lang)) {
                    DLog.d("FLOW", "top seller from partially owned: " + lang);
                    return lang;
                }
            }
        }

        return null;
    }

    /**
     * Both sets empty sends the choice to the best-seller route; both filled lets the application
     * flag prefer partially owned over not owned; otherwise the filled set wins. The sets are
     * already filtered by bookmarks, so a match follows bookmark order.
     */
    private String inferStoreLanguageWithBookmark(List<String> bookmarks) {
        Set<String> partiallyOwned = getPartiallyOwnedLanguages(true);
        Set<String> notOwned = getNotOwnedLanguages(true);

        if (partiallyOwned.size() == 0 && notOwned.size() == 0) {
            return getLanguageBasedOnTopSeller();
        }

        if (partiallyOwned.size() > 0 && notOwned.size() > 0) {
            if (DApplication.getInstance().isInferFromOwnedLanguages()) {
                return findFirstMatch(bookmarks, partiallyOwned);
            }

            return findFirstMatch(bookmarks, notOwned);
        }

        if (partiallyOwned.size() > 0) {
            return findFirstMatch(bookmarks, partiallyOwned);
        }

        return findFirstMatch(bookmarks, notOwned);
    }

    /**
     * With purchases, a partially owned best seller is chosen, which may be null when none of them
     * is a best seller; with none, the stored trial language comes before the best-seller route.
     */
    private String inferStoreLanguageWithoutBookmark() {
        if (getPurchases().size() > 0) {
            Set<String> partiallyOwned = getPartiallyOwnedLanguages(false);
            if (partiallyOwned.size() > 0) {
                return getTopSellerFrom(partiallyOwned);
            }

            return getLanguageBasedOnTopSeller();
        }

        String trialLang = getUserTrialLanguage();
        if (trialLang != null) {
            return trialLang;
        }

        return getLanguageBasedOnTopSeller();
    }

    /**
     * Reads language_fluenz_id from each bookmark row in query order; yields an empty list when
     * the query returns no cursor.
     */
    public List<String> getBookmarks() {
        Cursor cursor = BookmarkQueries.getBookmarksList().executeQuery(DApplication.getInstance());
        List<String> bookmarks = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bookmark = cursor.getString(cursor.getColumnIndex("language_fluenz_id"));
                bookmarks.add(bookmark);
                DLog.d("FLOW", "Bookmark: " + bookmark);
            }

            cursor.close();
        }

        return bookmarks;
    }

    /**
     * Each id must have at least three characters with a digit third, or substring or parseInt
     * throws; e.g. FR5 and MN3 count as fully owned, FR3 does not. A language may be added more
     * than once.
     */
    public List<String> getFullyOwnedLanguages() {
        List<String> purchases = getPurchases();
        List<String> fullyOwned = new ArrayList<>();

        for (String p : purchases) {
            String lang = p.substring(0, 2);
            int level = Integer.parseInt(p.substring(2, 3));
            if (isLastLevel(lang, level)) {
                DLog.d("FLOW", "FullyOwned: " + lang);
                fullyOwned.add(lang);
            }
        }

        return fullyOwned;
    }

    /**
     * Returns the language of the first bookmark row only, closing the cursor before returning;
     * null when there are no rows.
     */
    public String getLastActivityLanguage() {
        Cursor cursor = BookmarkQueries.getBookmarksList().executeQuery(DApplication.getInstance());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String lang = cursor.getString(cursor.getColumnIndex("language_fluenz_id"));
                DLog.d("FLOW", "last activity language: " + lang);
                cursor.close();
                return lang;
            }

            cursor.close();
        }

        return null;
    }

    /**
     * Starts from the best sellers, so a language outside that list is never reported, then
     * removes every language with an active level.
     */
    public Set<String> getNotOwnedLanguages(boolean withBookmark) {
        Set<String> languages = new HashSet<>();
        languages.addAll(getTopSaleLanguages());
        for (String p : getPurchases()) {
            String lang = p.substring(0, 2);
            languages.remove(lang);
        }

        if (withBookmark) {
            return filterWithBookmark(languages);
        }

        return languages;
    }

    /**
     * Languages with any active level minus fully owned ones; e.g. FR3 plus FR5 makes FR fully
     * owned, not partial.
     */
    public Set<String> getPartiallyOwnedLanguages(boolean withBookmark) {
        List<String> purchases = getPurchases();
        Set<String> partiallyOwned = new HashSet<>();

        for (String p : purchases) {
            String lang = p.substring(0, 2);
            partiallyOwned.add(lang);
        }

        partiallyOwned.removeAll(getFullyOwnedLanguages());

        if (withBookmark) {
            return filterWithBookmark(partiallyOwned);
        }

        return partiallyOwned;
    }

    /**
     * Keeps only rows whose level_active is 1 and whose level id is non-null.
     */
    public List<String> getPurchases() {
        List<String> purchases = new ArrayList<>();
        Cursor cursor = LevelQueries.getLevels().executeQuery(DApplication.getInstance());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int active = cursor.getInt(cursor.getColumnIndex("level_active"));
                if (active == 1) {
                    String level = cursor.getString(cursor.getColumnIndex("level_fluenz_id"));
                    if (level != null) {
                        DLog.d("FLOW", "purchase: " + level);
                        purchases.add(level);
                    }
                }
            }

            cursor.close();
        }

        return purchases;
    }

    /**
     * Copies into a new list so callers can remove entries without changing the application's
     * list.
     */
    public List<String> getTopSaleLanguages() {
        List<String> topSaleLanguages = new ArrayList<>();
        topSaleLanguages.addAll(DApplication.getInstance().getBestSellers());

        return topSaleLanguages;
    }

    /**
     * Trial language is stored per user id, so a stored user must exist.
     */
    public String getUserTrialLanguage() {
        User user = pref.getUserInfo();
        String trialLang = pref.getTryLanguage(user.getId());

        DLog.d("FLOW", "Trial Language: " + trialLang);
        return trialLang;
    }

    public String inferStoreLanguage() {
        List<String> bookmarks = getBookmarks();
        if (bookmarks.size() > 0) {
            DLog.d("FLOW", "Got bookmarks");
            return inferStoreLanguageWithBookmark(bookmarks);
        }

        DLog.d("FLOW", "No bookmarks");
        return inferStoreLanguageWithoutBookmark();
    }

    /**
     * Level 5 ends every course; Mandarin codes MN and MA end at level 3.
     */
    public boolean isLastLevel(String language, int level) {
        return (isLastMandarinLevel(language, level) || level == 5);
    }

    public boolean isLastMandarinLevel(String language, int level) {
        return (level == 3 && (language.equals("MN") || language.equals("MA")));
    }
}
