/*
 * Immutable holder: the constructor stores the four values once and the getters return them as
 * given.
 */
package app.scan;

/**
 * One entry of the start page's blog list: its code, the link it opens, the text shown for it and
 * the language list it came from.
 */
public final class BlogEntry {

    private final String code;
    private final String link;
    private final String description;
    private final String lang;

    /**
     * Takes the values as they are, with no null or format checks.
     */
    public BlogEntry(String code, String link, String description, String lang) {
        this.code = code;
        this.link = link;
        this.description = description;
        this.lang = lang;
    }

    public String getCode() {
        return code;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }
}
