package app.util;

/**
 * Small helpers that build request and link strings.
 */
public class StringBuilderFactory {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilderWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The builder's text, the splitter, then the value.
     */
    public static String encode(StringBuilder builder, String splitter, String value) {
        return builder.toString() + splitter + value;
    }
}
