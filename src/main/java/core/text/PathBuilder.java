/*
 * Collects text in one StringBuilder: append adds each piece in call order and returns this
 * builder, so calls chain.
 */
package core.text;

/**
 * Builds a path or URI text piece by piece.
 */
public class PathBuilder {
    /**
     * Public, so callers can also edit the text directly.
     */
    public final StringBuilder text;

    public PathBuilder(String start) {
        text = new StringBuilder(start);
    }

    public static PathBuilder of(String start) {
        return new PathBuilder(start);
    }

    public PathBuilder append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
