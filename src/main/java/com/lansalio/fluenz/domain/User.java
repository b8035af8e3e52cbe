/*
 * Holds the signed-in user's profile and what they have bought. setUserCondition reduces a server
 * reply to the origin, a purchase count and an owned-language count, and getUserCondition turns
 * those three back into a single UserCondition.
 */
package com.lansalio.fluenz.domain;

import com.lansalio.fluenz.parser.LanguageParser;

import java.util.ArrayList;
import java.util.Date;

/**
 * The signed-in user as stored in the preferences; the credentials are only held for a login
 * request.
 */
public class User {

    /** What the user has bought, derived from the origin, the in-app purchases and the owned languages. */
    public enum UserCondition { UNKNOWN, TRIAL, IN_APP_BUYER, OWNER }

    /**
     * Null until set, as on a user built from credentials.
     */
    private Integer id;
    private String name;
    private String username;
    /**
     * Set only by the two-argument constructor; there is no setter.
     */
    private String password;
    private String token;
    private Date lastVerification;
    private String origin;
    private int iapCount;
    private int activatedLanguages;

    public User() {
    }

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getLastVerification() {
        return lastVerification;
    }

    public void setLastVerification(Date lastVerification) {
        this.lastVerification = lastVerification;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getIapCount() {
        return iapCount;
    }

    public void setIapCount(int iapCount) {
        this.iapCount = iapCount;
    }

    public int getActivatedLanguages() {
        return activatedLanguages;
    }

    public void setActivatedLanguages(int activatedLanguages) {
        this.activatedLanguages = activatedLanguages;
    }

    /** Takes the origin, the in-app purchase count and the number of owned languages from a server reply. */
    public void setUserCondition(String origin, Integer mobileIaps, ArrayList<LanguageParser> languages) {
        this.origin = origin;
        // A missing purchase count is taken as zero.
        this.iapCount = mobileIaps == null ? 0 : mobileIaps;
        int owned = 0;
        // A null language list counts as no owned languages; only active languages are counted.
        if (languages != null) {
            for (LanguageParser language : languages) {
                if (language.isActive()) {
                    owned++;
                }
            }
        }
        this.activatedLanguages = owned;
    }

    /**
     * Checks in a fixed order: a null origin gives UNKNOWN whatever else is held, then no owned
     * languages gives TRIAL even with purchases, then any purchase gives IN_APP_BUYER. For
     * example, with an origin set, 2 owned languages and 1 purchase give IN_APP_BUYER, 2 and 0
     * give OWNER, and 0 languages with 3 purchases give TRIAL.
     */
    public UserCondition getUserCondition() {
        if (origin == null) {
            return UserCondition.UNKNOWN;
        }
        if (activatedLanguages == 0) {
            return UserCondition.TRIAL;
        }
        return iapCount > 0 ? UserCondition.IN_APP_BUYER : UserCondition.OWNER;
    }
}
