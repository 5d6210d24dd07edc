package ui.helpers;

/** A name split around its part number: prefix, the number, suffix. */
public class SearchResult {
    public String prefix;
    public String suffix;

    public SearchResult(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
