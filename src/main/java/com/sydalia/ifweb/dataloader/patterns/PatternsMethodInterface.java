/*
 * Contract for one pattern method: setPatternsList loads its patterns, then applyPatternsMethod
 * returns the rewritten string, or null when nothing matches.
 */
package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 * Interface for All patterns methods
 *
 */

public interface PatternsMethodInterface extends Configurable {

    public String applyPatternsMethod(String inputString);

    public void setPatternsList(Conf patternsConf);
}
