package com.sydalia.javaperf.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Wildcard pattern stored as tokens: literal runs and "*" separators.
 */
public class Pattern implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;
    private final String[] tokens;
    private final int wildcardCount;
    private String[] tokensIgnoreCase;

    /**
     * Pattern is like String with one exception: the asterisk character is interpreted as a wild-card
     * and will match any character string in a match operation.
     *
     * @param pattern Not the regular expression style pattern, but a simpler wildcard pattern.  For example "FOO*" will be true for matches "FOO" and "FOOBAR" but not "FO" or "foo".
     */
    public Pattern(String pattern) {
        // Returning the delimiters keeps "*" tokens in the list, e.g. "a*b" gives [a, *, b].
        StringTokenizer enumToken = new StringTokenizer(pattern, "*", true);
        String[] tokens = new String[enumToken.countTokens()];
        int tokenCount = 0;
        int wildcardCount = 0;

        while (enumToken.hasMoreTokens()) {
            String token = enumToken.nextToken();
            // Runs of asterisks collapse into one, since "**" matches the same as "*".
            if (tokenCount != 0 && token.equals("*") && tokens[tokenCount - 1].equals("*")) {
                continue;
            }
            tokens[tokenCount++] = token;
            if (token.equals("*")) {
                wildcardCount++;
            }
        }

        // Trim the array when collapsed asterisks left unused slots.
        if (tokenCount < tokens.length) {
            String[] ntokens = new String[tokenCount];
            System.arraycopy(tokens, 0, ntokens, 0, tokenCount);
            tokens = ntokens;
        }

        this.tokens = tokens;
        this.wildcardCount = wildcardCount;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Returns a hash code value for the object. The hash code of a Pattern obtained by XOR'ing
     * the hashcodes of the tokens that make up the pattern.
     *
     * @return this object's hash code.
     */
    public int hashCode() {
        int hashCode = 0;
        int length = tokens.length;
        for (int i = 0; i < length; i++) {
            // XOR ignores order, so "a*b" and "b*a" share a hash; equal patterns still always hash
            // alike.
            hashCode ^= tokens[i].hashCode();
        }
        return hashCode;
    }

    /**
     * Compares this pattern against the specified object. The result is true if the argument
     * is a Pattern object that represents the same sequence of tokens as this object, or a String
     * equal to this pattern's string representation.
     *
     * @param that the object to compare with
     * @return true - if this object is the same as the obj argument; false - otherwise.
     */
    public boolean equals(Object that) {
        if (that instanceof Pattern) {
            return equals((Pattern) that);
        } else if (that instanceof String) {
            return equals((String) that);
        } else {
            return super.equals(that);
        }
    }

    public boolean equals(Pattern that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        int length = tokens.length;
        if (that.tokens.length != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!tokens[i].equals(that.tokens[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(String that) {
        if (that == null) {
            return false;
        }
        // "a**b" equals the string "a*b", since the stored tokens were collapsed.
        return that.equals(this.toString());
    }

    /**
     * Does the given string match the pattern (wild card).
     *
     * @param test the string to test against
     * @return true if it does match
     */
    public boolean matches(String test) {
        if (test == null) {
            // A null test only matches an empty pattern or a lone "*".
            return (tokens.length == 0 || (tokens.length == 1 && tokens[0].equals("*")));
        } else if (tokens.length == 0) {
            return test == null || test.equals("");
        } else if (tokens.length == 1) {
            return (tokens[0].equals("*") || tokens[0].equals(test));
        } else {
            return matches(test, 0, tokens, 0);
        }
    }

    /**
     * Does the given string match the pattern (wild card).
     *
     * @param test the string to test against
     * @param ignoreCase whether to ignore case
     * @return true if it does match
     */
    public boolean matches(String test, boolean ignoreCase) {
        if (!ignoreCase) {
            return matches(test);
        } else {
            // Lower-cased tokens are built lazily once; the field is transient in practice only by
            // not being final, and is serialized with the rest.
            if (this.tokensIgnoreCase == null) {
                int tokenCount = (this.tokens != null) ? this.tokens.length : 0;
                this.tokensIgnoreCase = new String[tokenCount];
                for (int itoken = 0; itoken < tokenCount; itoken++) {
                    tokensIgnoreCase[itoken] = StringUtilities.lower(this.tokens[itoken]);
                }
            }
            String[] tokens = this.tokensIgnoreCase;

            if (test == null) {
                return (tokens.length == 0 || (tokens.length == 1 && tokens[0].equals("*")));
            } else if (tokens.length == 0) {
                return test == null || test.equals("");
            } else if (tokens.length == 1) {
                return (tokens[0].equals("*") || tokens[0].equalsIgnoreCase(test));
            } else {
                // Both sides are lower-cased so the case-sensitive matcher can be reused.
                return matches(StringUtilities.lower(test), 0, tokens, 0);
            }
        }
    }

    // Recursively matches tokens[index..] against test starting at offset.
    private boolean matches(String test, int offset, String[] tokens, int index) {
        String token = tokens[index];
        if (token.equals("*")) {
            if (index + 1 < tokens.length) {
                token = tokens[++index];
                int tokenLength = token.length();
                // Starts from the rightmost occurrence and backtracks leftward; a trailing literal
                // must sit exactly at the end.
                int toffset = test.lastIndexOf(token);
                if (index + 1 >= tokens.length) {
                    // The last literal must lie at or after offset and end the string, e.g. "*ab"
                    // matches "xab".
                    return (toffset >= offset) && (toffset + tokenLength == test.length());
                }
                while (toffset >= offset) {
                    if (matches(test, toffset + tokenLength, tokens, index + 1)) {
                        return true;
                    }
                    toffset = test.lastIndexOf(token, toffset - 1);
                }
                return false;
            } else {
                // A trailing "*" accepts whatever remains.
                return true;
            }
        } else {
            int tokenLength = token.length();
            if (test.regionMatches(offset, token, 0, tokenLength)) {
                if (index + 1 < tokens.length) {
                    return matches(test, offset + tokenLength, tokens, index + 1);
                } else {
                    // The final literal must consume the rest of the string.
                    return offset + tokenLength == test.length();
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Check whether the given pattern contains a wildcard.
     */
    public boolean isWildcardPresent() {
        int length = tokens != null ? tokens.length : 0;
        for (int i = 0; i < length; i++) {
            if ("*".equals(tokens[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return a string representation of this wildcard pattern.
     *
     * @return a string representation of this wildcard pattern.
     */
    public String toString() {
        if (tokens == null || tokens.length == 0) {
            return "";
        } else if (tokens.length == 1) {
            return tokens[0];
        } else {
            StringBuffer buffer = new StringBuffer();
            if (tokens == null || tokens.length == 0) {
                return "";
            } else if (tokens.length == 1) {
                return tokens[0];
            } else {
                int length = tokens != null ? tokens.length : 0;
                for (int i = 0; i < length; i++) {
                    buffer.append(tokens[i]);
                }
                return buffer.toString();
            }
        }
    }

    /**
     * Compares this object with the specified object for order. Returns a negative integer, zero, or a positive
     * integer as this object is less than, equal to, or greater than the specified object.
     * 
     * @param that the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     */
    public int compareTo(Object that) {
        if (that instanceof Pattern) {
            return compareTo((Pattern) that);
        }
        Class thisClass = this.getClass();
        String thisClassName = thisClass != null ? thisClass.getName() : null;
        Class thatClass = that != null ? that.getClass() : null;
        String thatClassName = thatClass != null ? thatClass.getName() : null;
        int difference;
        // Identity comparison of class names is used; different classes order by name and null
        // sorts first.
        if (thisClassName == thatClassName) {
            difference = 0;
        } else {
            if (thisClassName == null) {
                difference = -1;
            } else if (thatClassName == null) {
                difference = 1;
            } else {
                difference = thisClassName.compareTo(thatClassName);
            }
        }
        return difference;
    }

    /**
     * Compares its two pattern for order. Returns a negative integer, zero, or a positive integer as this pattern
     * is less than, equal to, or greater than the specified pattern.
     *
     * @param that the Pattern to be compared.
     * @return a negative integer, zero, or a positive integer as this pattern is less than, equal to, or greater than the specified pattern.
     */
    public int compareTo(Pattern that) {
        if (that == this) {
            int difference = 0;
            return 0;
        } else if (that == null) {
            int difference = -1;
            return -1;
        } else {
            // Patterns with fewer wildcards sort first, and those with none sort after every
            // wildcard pattern; ties go to shorter, then lexical strings.
            int wildcardCount = (this.wildcardCount == 0) ? Integer.MAX_VALUE : this.wildcardCount;
            int wildcardCountOfThat = (that.wildcardCount == 0) ? Integer.MAX_VALUE : that.wildcardCount;
            // With MAX_VALUE on one side this subtraction can overflow, e.g. 1 - MAX_VALUE stays
            // negative but MAX_VALUE - (-1) is not possible here since counts are not negative.
            int difference = wildcardCount - wildcardCountOfThat;
            if (difference != 0) {
                return difference;
            }
            String thisAsString = toString();
            String thatAsString = that.toString();
            difference = thisAsString.length() - thatAsString.length();
            if (difference != 0) {
                return difference;
            }
            difference = thisAsString.compareTo(thatAsString);
            if (difference != 0) {
                return difference;
            }
            return difference;
        }
    }
}
