package com.talmezo.utils;

import org.commonmark.node.Document;
import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern INT_BTWN_BRACKETS_PATTERN = Pattern.compile("(?!\\[)[-.\\d]+(?<!])");
    private static final Pattern WORD_PATTERN = Pattern.compile("\\w+");
    private static final Pattern PUNCTUATION_PATTERN = Pattern.compile("\\p{P}");
    private static Pattern RIGHT_TRIM_PATTERN = Pattern.compile("[\\s\\n\\r]+$");
    private static Pattern HTML_PATTERN = Pattern.compile("<[^<^\\n][A-Z[\\s*?/]??]+>", Pattern.CASE_INSENSITIVE);

    public static String base64Decode(final String s) {
        if (s == null) return null;
        // Decoded bytes become text in the platform default charset.
        return new String(Base64.decode(s, Base64.NO_WRAP));

    }

    public static String base64Encode(final String s) {
        if (s == null) return null;
        return Base64.encode(s.getBytes(), Base64.NO_WRAP);
    }

    public static boolean containsHtml(final String text) {
        if (text == null) return false;
        int htmlCount = StringUtils.getNumberOfMatches(HTML_PATTERN.matcher(text));
        return htmlCount != 0;
    }

    /**
     * Returns the last run of digits, dots and minus signs that parses as an int, or
     * Integer.MIN_VALUE if none does; "[2][7]" gives 7, and "[1.5]" gives MIN_VALUE.
     */
    public static int getIntBetweenBrackets(final String s) {
        int result = Integer.MIN_VALUE;
        if (StringUtils.isNullOrEmpty(s)) return result;
        Matcher matcher = INT_BTWN_BRACKETS_PATTERN.matcher(s);
        while (matcher.find()) {
            final String intString = matcher.group();
            try {
                result = Integer.parseInt(intString);
            } catch (NumberFormatException | NullPointerException e) {
                // value not an int
            }
        }
        return result;
    }

    /**
     * Counts matches from the matcher's current position and consumes it.
     */
    private static int getNumberOfMatches(Matcher matcher) {
        if (matcher == null) return 0;
        int matchCount = 0;
        while (matcher.find()) {
            matchCount++;
        }
        return matchCount;
    }

    /**
     * How many punctuation marks on this input?
     *
     * @param s String input value
     * @return number of punctuation marks
     */
    public static int getPunctuationCount(String s) {
        if (s == null) return 0;
        final Matcher matcher = PUNCTUATION_PATTERN.matcher(s);
        return getNumberOfMatches(matcher);
    }

    /**
     * How many words on this input value?
     *
     * @param s String input value
     * @return int number of words found
     */
    public static int getWordCount(String s) {
        if (s == null) return 0;
        final Matcher matcher = WORD_PATTERN.matcher(s);
        return getNumberOfMatches(matcher);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || "".equals(s) || s.length() == 0;
    }

    public static String markdownToHtml(final String markdown) {
        if (markdown == null) return null;
        // Text that already matches the tag pattern is returned unchanged, without markdown
        // rendering.
        if (containsHtml(markdown)) return markdown;
        Parser parser = Parser.builder().build();
        Node document = parser.parse(markdown);
        HtmlRenderer renderer = HtmlRenderer.builder().build();
        // Render only the children of the first top-level block, dropping its wrapper
        final Node firstChild = document.getFirstChild();
        // An empty document has no blocks, so the input is returned as is.
        if (firstChild == null) {
            return markdown;
        }
        // A first block with no inline children is rendered along with the whole document.
        if (firstChild.getFirstChild() == null) {
            return renderer.render(document);
        }
        // Only the first block's children are moved, so later blocks are dropped: "*a*\n\nb"
        // renders just the emphasis from "a".
        Node child = firstChild.getFirstChild();
        Node root = new Document();
        while (child != null) {
            // Read the next sibling before appending, because appending detaches the node from its
            // old siblings and the loop would stop after one node.
            final Node next = child.getNext();
            root.appendChild(child);
            child = next;
        }
        return renderer.render(root);
    }

    /**
     * Split string on character, n, from the end of the input value
     *
     * @param s         input value to be split
     * @param splitFromEndChars how many characters from the end to split at
     * @return Pair containing the input value split into 2 parts
     */
    public static Pair<String, String> splitBySecondValueLength(final String s, int splitFromEndChars) {
        if (s == null) return new Pair<>(null, null);
        if (splitFromEndChars < 0) return new Pair<>(s, "");
        if (splitFromEndChars >= s.length()) return new Pair<>("", s);
        // "abcdef" with 2 gives "abcd" and "ef"; a negative count keeps everything first, and a
        // count of at least the length puts everything second.
        int splitIndex = s.length() - splitFromEndChars;
        String firstVal = s.substring(0, splitIndex);
        String secondVal = s.substring(splitIndex);
        return new Pair<>(firstVal, secondVal);
    }

    /**
     * Trim whitespace characters from right side of string. Removes the last
     * n characters of a string where n is every whitespace character in a row
     * from the end of a string.
     *
     * @param s the string to be trimmed
     * @return the trimmed version of the input value
     */
    public static String trimRight(final String s) {
        if (s == null) return null;
        // Removes only the trailing whitespace run: "ab \n" becomes "ab".
        Matcher matcher = RIGHT_TRIM_PATTERN.matcher(s);
        return matcher.replaceAll("");
    }
}
