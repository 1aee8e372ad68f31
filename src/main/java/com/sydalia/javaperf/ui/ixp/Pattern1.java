/*
 * Matches strings against a pattern whose only wildcard is '*', standing for any run of characters
 * including none. The constructor splits the pattern once into literal and '*' tokens, and matches
 * walks those tokens against a test string with a recursive helper that backtracks over
 * occurrences of each literal that follows a wildcard.
 */
package com.sydalia.javaperf.ui.ixp;

import java.util.StringTokenizer;

public class Pattern1 {

    private String[] tokens;
    private int wildcardCount;

    public Pattern1(String pattern) {
        // Returning delimiters keeps each '*' as its own token, so "get**Name" yields get, *, *,
        // Name before the second star is dropped.
        StringTokenizer tokenizer = new StringTokenizer(pattern, "*", true);
        String[] tokens = new String[tokenizer.countTokens()];
        int tokenCount = 0;
        int wildcardCount = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (tokenCount != 0 &&
                    token.equals("*") &&
                    tokens[tokenCount - 1].equals("*")) {

                // collapse "**" into "*"
                continue;
            } else {
                tokens[tokenCount++] = token;
                if(token.equals("*"))
                {
                    ++wildcardCount;
                }
            }
        }

        // Dropped stars leave empty slots, so the array is trimmed to the kept count, e.g. 3 for
        // "get**Name".
        if (tokenCount < tokens.length) {
            String[] ntokens = new String[tokenCount];
            System.arraycopy(tokens, 0, ntokens, 0, tokenCount);
            tokens = ntokens;
        }

        this.tokens = tokens;
        this.wildcardCount = wildcardCount;
    }


    public boolean matches(String test) {

        if (test == null) {
            return (tokens.length == 0 ||
                    (tokens.length == 1 &&
                            tokens[0].equals("*")));
        }

        // An empty pattern matches only "", and a single token is either a bare '*' matching
        // anything or a literal needing exact equality.
        if (tokens.length == 0) {
            return test == null || test.equals("");
        } else if (tokens.length == 1) {

            return (tokens[0].equals("*") || tokens[0].equals(test));
        } else {
            return matches(test, 0, tokens, 0);

        }
    }

    /**
     * Returns whether test from offset on matches tokens from index on; since star runs were
     * collapsed, the token after a '*' is a literal. Example: a*b*c against axbyc matches a at 0,
     * finds b at 2, then c at 4, which ends the string, giving true.
     */
    private boolean matches(String test, int offset,
                            String[] tokens, int index) {

        String token = tokens[index];

        if (token.equals("*")) {

            if (index + 1 < tokens.length) {
                token = tokens[++index];
                int tokenLength = token.length();

                int toffset = test.lastIndexOf(token);

                // For the final literal only its last occurrence matters, since it must end
                // exactly at the string's end.
                if (index + 1 >= tokens.length) {
                    // the last token must lie after the part already matched
                    return (toffset >= offset &&
                            toffset + tokenLength == test.length());
                }

                while (toffset >= offset) {
                    // recurse
                    if (matches(test, toffset + tokenLength,
                            tokens, index + 1)) {
                        return true;
                    }

                    // Moves to the next earlier occurrence; -1 ends the loop because offset is
                    // never negative.
                    toffset = test.lastIndexOf(token, toffset - 1);
                }

                return false;
            } else {
                return true;
            }
        } else {
            int tokenLength = token.length();

            // check if test matches the current token
            if (test.regionMatches(offset, token, 0, tokenLength)) {

                if (index + 1 < tokens.length) {
                    return matches(test, offset + tokenLength,
                            tokens, index + 1);
                } else {
                    return (offset + tokenLength == test.length());
                }

            } else {
                return false;
            }
        }
    }

}
