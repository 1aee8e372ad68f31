/*
 * Cuts the input at the first configured keyword it contains and replaces everything from there on
 * with the replacer; returns null if no keyword occurs.
 */
package com.sydalia.ifweb.dataloader.patterns;

import java.util.Iterator;

/**
 *
 * Implementation of a prefixByKeyPattern method
 *
 */

public class PrefixByKeyPatternsMethod extends AbstractPatternsMethod {

    public String applyPatternsMethod(String inputString) {
        int keyWordIndex = -1;
        String keyword = null;

        Iterator patternsListItr = patternsList.iterator();
        while (patternsListItr.hasNext()) {
            keyword = patternsListItr.next().toString();
            // The keywords are lowercased but the input is not, so the search is case-sensitive;
            // keyword "id=" on "/a?id=5" gives index 3 and the result "/a?%".
            keyWordIndex = inputString.indexOf(keyword);
            if (keyWordIndex != -1) {
                return (inputString.substring(0, keyWordIndex) + replacer);
            }
        }

        return null;
    }
}
