/*
 * Base for the pattern methods: it loads the configured pattern strings into a lowercase list for
 * subclasses to match against, and supplies the replacer character, '%' by default, that they join
 * to a match.
 */
package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.configuration.Conf;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * Abstract class for a pattern method. Each pattern method should extend this
 * class.
 */
public abstract class AbstractPatternsMethod implements PatternsMethodInterface {

    protected static final String PATTERN_CONF = "pattern";

    protected ArrayList patternsList;
    protected char replacer = '%';

    public AbstractPatternsMethod() {
    }

    public void init(Conf patternsConf) throws Exception {
    }

    public void setPatternsList(Conf patternsConf) {
        patternsList = new ArrayList();
        Iterator patternsIter = patternsConf.getConfs(PATTERN_CONF);
        String pattern;
        while (patternsIter.hasNext()) {
            pattern = ((Conf) patternsIter.next()).getValue();
            // Blank patterns are dropped and the rest are lowercased so subclasses can compare
            // them with lowercased input; a later call replaces the list instead of adding to it.
            if (!pattern.trim().equals("")) {
                patternsList.add(pattern.toLowerCase());
            }
        }
    }

    public abstract String applyPatternsMethod(String inputString);
}
