/*
 * A copy of a base view, parsed from the same element, that setSummaryLevel retargets to another
 * level. It swaps the last character of the name and rewrites the matching level suffixes in the
 * query.
 */
package com.sydalia.shared.ddml.views;

import com.sydalia.shared.util.string.StringUtil;

import org.jdom.Element;

public class SummaryView extends View {
    public SummaryView(Element inputView) {
        super(inputView);
    }


    void setSummaryLevel(String inputLevelLiteral) {
        // The old suffix is read before the rename. setName here is View's, so the new name is
        // checked against the default name pattern again.
        String currentSuffix = getName().substring(getName().length() - 1);
        setName(StringUtil.replaceSuffix(getName(), inputLevelLiteral));
        String currentAsQuery = getAsQuery();
        String lookForString = "_" + currentSuffix;
        int currLocation = 0;
        int patternLocation;
        // Replace only occurrences of the level suffix that are not followed
        // by a letter or digit, i.e. that are not part of a longer word.
        while (currLocation < currentAsQuery.length() &&
               ((patternLocation = currentAsQuery.indexOf(lookForString, currLocation)) >= 0)) {
            if (patternLocation + lookForString.length() < currentAsQuery.length()) {
                char nextChar = currentAsQuery.charAt(patternLocation + lookForString.length());
                // For suffix D changed to W, "FROM T_D, T_DX" becomes "FROM T_W, T_DX", because
                // the X after the second match blocks replacement. A match at the very end of the
                // query is always replaced.
                if (!Character.isLetterOrDigit(nextChar))
                    currentAsQuery = currentAsQuery.substring(0, patternLocation + "_".length()) +
                                     inputLevelLiteral +
                                     currentAsQuery.substring(patternLocation + lookForString.length());
            }
            else
                currentAsQuery = currentAsQuery.substring(0, patternLocation + "_".length()) +
                                 inputLevelLiteral;
            // Resumes after the match so the same occurrence is not found again. With a
            // one-character literal, the replaced text keeps its length, so the offsets stay
            // aligned.
            currLocation = patternLocation + lookForString.length();
        }
        setAsQuery(currentAsQuery);
    }
}
