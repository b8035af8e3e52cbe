/*
 * Builds, on the first getInstance call, a map from two-letter language codes to ordered lists of
 * letter pairs. Each pair holds the lower-case and upper-case form of an accented letter or
 * punctuation mark used in that language. getLanguageDictionary returns the list for a code, or a
 * new empty list for any code not in the map. Several codes point at the same list object: FRENCH
 * and FRENCH_UPGRADED, MANDARIN and MANDARIN_UPGRADED, and the three Spanish codes. Changing one
 * of those lists therefore changes it for every code that shares it. DictionaryLetter is a
 * non-static inner class, so each pair is created through an instance of the outer class.
 */
package com.lansalio.fluenz;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class in charge to provide a different dictionary for each language
 */
public class LanguageDictionary {
    /**
     * These codes are the exact keys of languageDictionaries, and lookups are case-sensitive
     * string matches, so "fr" would find nothing.
     */
    public static final String FRENCH = "FR";
    public static final String FRENCH_UPGRADED = "FN";
    public static final String GERMAN = "GE";
    public static final String ITALIAN = "IT";
    public static final String MANDARIN = "MA";
    public static final String MANDARIN_UPGRADED = "MN";
    public static final String PORTUGUESE = "PO";
    public static final String SPANISH = "SS";
    public static final String SPANISH_LA = "SP";
    public static final String SPANISH_UPGRADED = "SN";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static LanguageDictionary instance;
    /**
     * Public and mutable, and filled only in the constructor. Anything a caller puts into or
     * removes from this map, or from one of its lists, is seen by every later lookup.
     */
    public HashMap<String, ArrayList<DictionaryLetter>> languageDictionaries;

    /**
     * Each list keeps its insertion order, because ArrayList preserves it, so callers iterating a
     * dictionary see the letters in the order they are added here.
     */
    private LanguageDictionary() {
        ArrayList<DictionaryLetter> spanishDictionary = new ArrayList<>();
        spanishDictionary.add(new DictionaryLetter("á", "Á"));
        spanishDictionary.add(new DictionaryLetter("é", "É"));
        spanishDictionary.add(new DictionaryLetter("í", "Í"));
        spanishDictionary.add(new DictionaryLetter("ñ", "Ñ"));
        spanishDictionary.add(new DictionaryLetter("ó", "Ó"));
        spanishDictionary.add(new DictionaryLetter("ú", "Ú"));
        // Marks that have no case, such as the inverted question and exclamation marks, use the
        // same string for both forms. Asking for the capital form therefore returns the same
        // symbol.
        spanishDictionary.add(new DictionaryLetter("¿", "¿"));
        spanishDictionary.add(new DictionaryLetter("¡", "¡"));
        spanishDictionary.add(new DictionaryLetter("?", "?"));
        spanishDictionary.add(new DictionaryLetter("!", "!"));
        ArrayList<DictionaryLetter> frenchDictionary = new ArrayList<>();
        frenchDictionary.add(new DictionaryLetter("à", "À"));
        frenchDictionary.add(new DictionaryLetter("â", "Â"));
        frenchDictionary.add(new DictionaryLetter("ç", "Ç"));
        frenchDictionary.add(new DictionaryLetter("é", "É"));
        frenchDictionary.add(new DictionaryLetter("è", "È"));
        frenchDictionary.add(new DictionaryLetter("ê", "Ê"));
        frenchDictionary.add(new DictionaryLetter("î", "Î"));
        frenchDictionary.add(new DictionaryLetter("ô", "Ô"));
        frenchDictionary.add(new DictionaryLetter("ù", "Ù"));
        frenchDictionary.add(new DictionaryLetter("û", "Û"));
        frenchDictionary.add(new DictionaryLetter("?", "?"));
        frenchDictionary.add(new DictionaryLetter("!", "!"));
        ArrayList<DictionaryLetter> germanDictionary = new ArrayList<>();
        germanDictionary.add(new DictionaryLetter("ä", "Ä"));
        germanDictionary.add(new DictionaryLetter("ö", "Ö"));
        // ß is stored with itself as its capital form, so upper-casing through this table leaves
        // it unchanged.
        germanDictionary.add(new DictionaryLetter("ß", "ß"));
        germanDictionary.add(new DictionaryLetter("ü", "Ü"));
        germanDictionary.add(new DictionaryLetter("?", "?"));
        germanDictionary.add(new DictionaryLetter("!", "!"));
        ArrayList<DictionaryLetter> italianDictionary = new ArrayList<>();
        italianDictionary.add(new DictionaryLetter("à", "À"));
        italianDictionary.add(new DictionaryLetter("è", "È"));
        italianDictionary.add(new DictionaryLetter("é", "É"));
        italianDictionary.add(new DictionaryLetter("ì", "Ì"));
        italianDictionary.add(new DictionaryLetter("ò", "Ò"));
        italianDictionary.add(new DictionaryLetter("ù", "Ù"));
        italianDictionary.add(new DictionaryLetter("?", "?"));
        italianDictionary.add(new DictionaryLetter("!", "!"));
        ArrayList<DictionaryLetter> portugueseDictionary = new ArrayList<>();
        portugueseDictionary.add(new DictionaryLetter("ã", "Ã"));
        portugueseDictionary.add(new DictionaryLetter("á", "Á"));
        portugueseDictionary.add(new DictionaryLetter("à", "À"));
        portugueseDictionary.add(new DictionaryLetter("â", "Â"));
        portugueseDictionary.add(new DictionaryLetter("ç", "Ç"));
        portugueseDictionary.add(new DictionaryLetter("é", "É"));
        portugueseDictionary.add(new DictionaryLetter("ê", "Ê"));
        portugueseDictionary.add(new DictionaryLetter("í", "Í"));
        portugueseDictionary.add(new DictionaryLetter("õ", "Õ"));
        portugueseDictionary.add(new DictionaryLetter("ó", "Ó"));
        portugueseDictionary.add(new DictionaryLetter("ô", "Ô"));
        portugueseDictionary.add(new DictionaryLetter("ú", "Ú"));
        portugueseDictionary.add(new DictionaryLetter("?", "?"));
        portugueseDictionary.add(new DictionaryLetter("!", "!"));
        // Holds the four tone-marked forms of each vowel a, e, o, i and u, plus the marked forms
        // of ü, 24 entries in all. Unlike the other lists, it has no ? or ! entries.
        ArrayList<DictionaryLetter> mandarinDictionary = new ArrayList<>();
        mandarinDictionary.add(new DictionaryLetter("ā", "Ā"));
        mandarinDictionary.add(new DictionaryLetter("á", "Á"));
        mandarinDictionary.add(new DictionaryLetter("ǎ", "Ǎ"));
        mandarinDictionary.add(new DictionaryLetter("à", "À"));
        mandarinDictionary.add(new DictionaryLetter("ē", "Ē"));
        mandarinDictionary.add(new DictionaryLetter("é", "É"));
        mandarinDictionary.add(new DictionaryLetter("ě", "Ě"));
        mandarinDictionary.add(new DictionaryLetter("è", "È"));
        mandarinDictionary.add(new DictionaryLetter("ō", "Ō"));
        mandarinDictionary.add(new DictionaryLetter("ó", "Ó"));
        mandarinDictionary.add(new DictionaryLetter("ǒ", "Ǒ"));
        mandarinDictionary.add(new DictionaryLetter("ò", "Ò"));
        mandarinDictionary.add(new DictionaryLetter("ī", "Ī"));
        mandarinDictionary.add(new DictionaryLetter("í", "Í"));
        mandarinDictionary.add(new DictionaryLetter("ǐ", "Ǐ"));
        mandarinDictionary.add(new DictionaryLetter("ì", "Ì"));
        mandarinDictionary.add(new DictionaryLetter("ū", "Ū"));
        mandarinDictionary.add(new DictionaryLetter("ú", "Ú"));
        mandarinDictionary.add(new DictionaryLetter("ǔ", "Ǔ"));
        mandarinDictionary.add(new DictionaryLetter("ù", "Ù"));
        mandarinDictionary.add(new DictionaryLetter("ǖ", "Ǖ"));
        mandarinDictionary.add(new DictionaryLetter("ǘ", "Ǘ"));
        mandarinDictionary.add(new DictionaryLetter("ǚ", "Ǚ"));
        mandarinDictionary.add(new DictionaryLetter("ǜ", "Ǜ"));
        // The map is filled only after every list is complete. The same list is stored under more
        // than one key, so each alias returns the identical object.
        languageDictionaries = new HashMap<>();
        languageDictionaries.put(FRENCH, frenchDictionary);
        languageDictionaries.put(FRENCH_UPGRADED, frenchDictionary);
        languageDictionaries.put(GERMAN, germanDictionary);
        languageDictionaries.put(ITALIAN, italianDictionary);
        languageDictionaries.put(MANDARIN, mandarinDictionary);
        languageDictionaries.put(MANDARIN_UPGRADED, mandarinDictionary);
        languageDictionaries.put(PORTUGUESE, portugueseDictionary);
        // SPANISH_LA, SPANISH and SPANISH_UPGRADED all map to one list. For example, "SS" and "SN"
        // return the same object.
        languageDictionaries.put(SPANISH_LA, spanishDictionary);
        languageDictionaries.put(SPANISH, spanishDictionary);
        languageDictionaries.put(SPANISH_UPGRADED, spanishDictionary);
    }

    /**
     * Get the singleton instance for this class.
     */
    public static LanguageDictionary getInstance() {
        // The first call creates the instance and later calls return that same object.
        if(instance == null) {
            instance = new LanguageDictionary();
        }
        return instance;
    }

    /**
     * Get the dictionary for the given language
     */
    public ArrayList<DictionaryLetter> getLanguageDictionary(String language) {
        // An unknown code, or null, finds no entry and falls through to the empty list. For
        // example, "XX" gives an empty list, while "FN" gives the French list.
        if(languageDictionaries != null && languageDictionaries.get(language) != null) {
            return languageDictionaries.get(language);
        }
        // A fresh list is returned each time, so adding to it does not register a new language in
        // the map.
        return new ArrayList<>();
    }

    /**
     * Inner class to represent a dictionary letter/character, storing both the lower case and the
     * capital version for the character
     */
    public class DictionaryLetter {
        /**
         * Lower-case form, which is also the value returned by toString.
         */
        private String letter;
        /**
         * Upper-case form, which equals letter for marks that have no case.
         */
        private String capitalizedLetter;

        /**
         * Constructor with the letter to use in lower case and capitalized case
         */
        public DictionaryLetter(String letter, String capitalizedLetter) {
            this.letter = letter;
            this.capitalizedLetter = capitalizedLetter;
        }

        /**
         * Get the letter in uppercase
         */
        public String getCapitalizedLetter() {
            return capitalizedLetter;
        }

        /**
         * Get the letter in lowercase
         */
        public String getLetter() {
            return letter;
        }

        /**
         * Return this letter as a String
         */
        @Override
        public String toString() {
            // Returns the lower-case form, so anything that shows a DictionaryLetter through
            // toString shows lower-case.
            return letter;
        }
    }
}
