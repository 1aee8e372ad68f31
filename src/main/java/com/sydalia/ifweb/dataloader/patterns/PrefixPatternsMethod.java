package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

/**
 *
 * Implementation of a "prefixPattern" method This method searches if the "inputString" starts
 * with one of the strings in the "patternList"
 *
 *
 */

public class PrefixPatternsMethod extends AbstractPatternsMethod {

    /**
     * Returns the matched lower cased pattern plus the replacer, not the rest of the input.
     * Example: pattern "/img" and "/IMG/a.png" give "/img%".
     */
    public String applyPatternsMethod(String inputString) {

        Iterator patternsListItr = patternsList.iterator();
        while (patternsListItr.hasNext()) {
            String currPattern = (String) patternsListItr.next();

            if ((inputString.toLowerCase()).startsWith(currPattern)) {
                Logger.trace("web.dataloader", Logger.FINEST,
                        this.getClass().getName() + "  Before pattern logic: "
                        + inputString + "After pattern logic: "
                        + currPattern + replacer);

                return currPattern + replacer;
            }
        }

        return null;
    }
}
