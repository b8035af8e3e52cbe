/*
 * Static helpers for three jobs: converting between Uri path segments and ids, converting between
 * second-based timestamps and Date, and checking color strings. Most of the helpers normalize text
 * so a typed answer can be compared with the expected one. Both validate methods chain the small
 * string helpers in a fixed order and then test for exact equality: whitespace, then apostrophes,
 * then accents and case, then punctuation. validateUserInput also reads the session's language id
 * and the level's challenge-mode preference to decide how accents and case count.
 */
package com.lansalio.android.commons;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.lansalio.fluenz.UserSessionData;
import com.lansalio.fluenz.persistence.Preferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DroidUtil {
    private static final String LOG_TAG = DroidUtil.class.getName();

    /**
     * Appends the id as a new last path segment; extractId reads it back, so 42 round-trips to 42.
     */
    public static Uri getUriWithId(Uri uri, long id) {
        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    public static Uri catLastPathSegment(Uri uri1, Uri uri2) {
        return Uri.withAppendedPath(uri1, uri2.getLastPathSegment());
    }

    /**
     * parseLong throws NumberFormatException when the last segment is not a decimal number,
     * including when the Uri has no segments.
     */
    public static long extractId(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Stored values are seconds, so they are scaled to milliseconds: 1,700 becomes 1,700,000 ms.
     */
    public static Date getDateFromSQLDate(long sqlDate) {
        return new Date(sqlDate * 1000);
    }

    /**
     * Integer division drops the milliseconds, so 1,999 ms becomes 1 and a round trip loses
     * sub-second precision.
     */
    public static long getSQLDate(Date date) {
        return date.getTime() / 1000;
    }

    public static String adequateApostrophes(String value) {
        return StringUtils.replaceChars(value, '’', '\'');
    }

    /**
     * The text must be non-empty because charAt(0) is read first. A missing '#' is added, so
     * FF0000 becomes #FF0000. The value is returned only if Color.parseColor accepts it; otherwise
     * the error goes to Crashlytics and null is returned.
     */
    public static String validateColorStringFormat(String colorText) {
        if(colorText.charAt(0) != '#')
            colorText = "#" + colorText;

        try {
            Color.parseColor(colorText);
            return colorText;
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().log("Error parsing a color ("+colorText+")");
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Capitalizes the first character of each piece between '.', then '!', then '?' marks. A space
     * after a mark blocks this: hallo.wie becomes Hallo.Wie, but hallo. wie becomes Hallo. wie.
     * StringUtils.split drops empty pieces, so repeated marks collapse and a trailing mark is
     * lost: ja. becomes Ja.
     */
    public static String uppercaseFirstLetters(String value) {
        String s_sign = ".!?";
        String tempValue = value;

        for (int i = 0; i < 3; i++) {
            StringBuilder sb = new StringBuilder();
            char charSign = s_sign.charAt(i);

            String[] sentences = StringUtils.split(tempValue, charSign);

            for (int j = 0; j < sentences.length; j++) {
                String s = sentences[j];

                if (s.length() > 0) {
                    sb.append(StringUtils.capitalize(s));
                    if (j < sentences.length - 1) {
                        sb.append(charSign);
                    }
                }
            }
            tempValue = sb.toString();
        }
        return tempValue;
    }

    /**
     * An empty replacement deletes every listed mark, including the inverted Spanish ones;
     * apostrophes are kept.
     */
    public static String cleanPunctuationMarks(String value) {
        return StringUtils.replaceChars(value, ",.¡!¿?", "");
    }

    public static String removeAccents(String value) {
        return StringUtils.stripAccents(value);
    }

    /**
     * Removes spaces, newlines and tabs anywhere in the text, so la casa becomes lacasa; other
     * whitespace characters stay.
     */
    public static String trimAllWhiteSpaces(String value) {
        return StringUtils.replaceChars(value, " \n\t", "");
    }

    /**
     * Ignores accents and case for every language and mode: ¿Qué tal? and que tal both reduce to
     * quetal and match.
     */
    public static boolean validateFlashcardInput(Context context, String correctData, String inputtedData) {
        // First, eliminate the whitespaces
        inputtedData = DroidUtil.adequateApostrophes(DroidUtil.trimAllWhiteSpaces(inputtedData));
        correctData = DroidUtil.adequateApostrophes(DroidUtil.trimAllWhiteSpaces(correctData));

        // The comparison ignores accents and
        // is case insensitive (so we must lowercase everything)
        inputtedData = DroidUtil.removeAccents(inputtedData).toLowerCase();
        correctData = DroidUtil.removeAccents(correctData).toLowerCase();

        // Delete punctuation marks
        inputtedData = DroidUtil.cleanPunctuationMarks(inputtedData);
        correctData = DroidUtil.cleanPunctuationMarks(correctData);

        return inputtedData.compareTo(correctData) == 0;
    }

    /**
     * Resulting rules: with MA or MN only case is ignored. Otherwise, outside challenge mode,
     * accents and case are ignored. In challenge mode accents count and case is ignored, except
     * for GE, which keeps case.
     */
    public static boolean validateUserInput(Context context, String correctData, String inputtedData) {
        // First, eliminate the whitespaces
        inputtedData = DroidUtil.adequateApostrophes(DroidUtil.trimAllWhiteSpaces(inputtedData));
        correctData = DroidUtil.adequateApostrophes(DroidUtil.trimAllWhiteSpaces(correctData));

        boolean isLanguageOfExamDifferentFromManyOfTheWords;
        boolean isGerman;

        // German keeps the capitalization of the first letters in challenge mode
        isGerman = UserSessionData.getInstance().getLanguageFluenzId().compareToIgnoreCase("GE") == 0;

        isLanguageOfExamDifferentFromManyOfTheWords =
                UserSessionData.getInstance().getLanguageFluenzId().compareToIgnoreCase("MA") == 0 ||
                UserSessionData.getInstance().getLanguageFluenzId().compareToIgnoreCase("MN") == 0;

        boolean isChallengeMode = Preferences.getInstance(context).isChallengeModeActivated(UserSessionData.getInstance().getLevelFluenzId());

        // These languages always keep the accents in the comparison
        if(isLanguageOfExamDifferentFromManyOfTheWords)
            isChallengeMode = true;

        // Outside challenge mode accents are ignored;
        // the comparison is case insensitive except for German in challenge mode
        if(!isLanguageOfExamDifferentFromManyOfTheWords) {
            if (!isChallengeMode) {
                inputtedData = DroidUtil.removeAccents(inputtedData).toLowerCase();
                correctData = DroidUtil.removeAccents(correctData).toLowerCase();
            } else {
                if (isGerman) {
                    // Whitespace is already gone, so each mark is directly followed by a letter
                    // that gets capitalized. Only those letters are forced: der Hund and Der hund
                    // become DerHund and Derhund, which differ.
                    inputtedData = DroidUtil.uppercaseFirstLetters(inputtedData);
                    correctData = DroidUtil.uppercaseFirstLetters(correctData);
                } else {
                    inputtedData = inputtedData.toLowerCase();
                    correctData = correctData.toLowerCase();
                }
            }
        } else {
            inputtedData = inputtedData.toLowerCase();
            correctData = correctData.toLowerCase();
        }

        // Delete punctuation marks
        inputtedData = DroidUtil.cleanPunctuationMarks(inputtedData);
        correctData = DroidUtil.cleanPunctuationMarks(correctData);

        return inputtedData.compareTo(correctData) == 0;
    }


    /**
     * Joins items with the separator trimmed and padded by single spaces: {a, b, c} with ',' gives
     * a , b , c. A null separator joins with one space, a null or empty list gives an empty
     * string, and null items appear as null.
     */
    public static String toLinearString(String[] list, String separator) {
        String linearedString = "";

        if (list != null) {
            String internalSeparator = " ";

            if (separator != null)
                internalSeparator = " " + separator.trim() + " ";

            for (int i = 0; i < list.length; i++) {
                linearedString += list[i];

                if (i + 1 < list.length)
                    linearedString += internalSeparator;
            }
        }

        return linearedString;
    }

}
