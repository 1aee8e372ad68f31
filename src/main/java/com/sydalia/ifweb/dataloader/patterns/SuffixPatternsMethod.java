/*
 * Tests how the input ends against each configured suffix in list order; on the first match it
 * returns the replacer followed by that suffix, otherwise null.
 */
package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

/**
 *
 * Implementation of an "pattern by suffix" method
 *
 *
 */

public class SuffixPatternsMethod extends AbstractPatternsMethod {

    public String applyPatternsMethod(String inputString) {

        Iterator patternsListItr = patternsList.iterator();
        while (patternsListItr.hasNext()) {
            String currPattern = (String) patternsListItr.next();

            // Only the input is lowercased for the test, and the result is built from the pattern,
            // so "/Img/A.GIF" with suffix ".gif" yields "%.gif", dropping everything before the
            // suffix.
            if ((inputString.toLowerCase()).endsWith(currPattern)) {
                Logger.trace("web.dataloader", Logger.FINEST,
                        this.getClass().getName() + "  Before pattern logic: "
                        + inputString + "After pattern logic: "
                        + replacer + currPattern);

                return replacer + currPattern;
            }
        }

        return null;
    }
}
