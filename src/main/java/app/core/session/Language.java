/*
 * Holds the fixed, ordered table of selectable languages. Each entry pairs a display name with a
 * dial code and with the language code used to build a Locale. Entries are looked up by array
 * position, and each entry's index field equals its position.
 */
package app.core.session;

public final class Language {

    public final String languageCode;
    public final String dialCode;
    public final String name;
    public final int index;

    public Language(String name, int index, String dialCode, String languageCode) {
        this.index = index;
        this.name = name;
        this.dialCode = dialCode;
        this.languageCode = languageCode;
    }


    /**
     * Array order matters: LanguageAdapter.getFlag uses the same numbering for flags, and
     * LocaleHelper indexes this array directly, so inserting or reordering entries shifts both.
     */
    public static final Language[] LANGUAGES = {

            new Language("English", 0, "677", "en"),

            new Language("Hindi", 1, "91", "hi"),

            new Language("Punjabi", 2, "34", "pa"),

            new Language("Tamil", 3, "54", "ta"),

            new Language("Malayalam", 4, "673", "ml"),

            new Language("Kannada", 5, "7", "kn"),

            new Language("Marathi", 6, "49", "mr"),

            new Language("Gujarati", 7, "39", "gu"),

            new Language("Bangla", 8, "433", "bn"),

            new Language("Telugu", 9, "233", "te"),

            new Language("Portuguese", 10, "233", "pt"),

            new Language("Filipino", 11, "233", "fil"),
    };
}
