package app.shell;

/**
 * Key/value pair with a description and an enabled flag.
 */
public class PathInfo {
    public String key;
    public String value;
    public String description;
    public boolean enabled;
}
