package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 *
 * Interface for any Patterns Handler. Patterns handler contains a ArrayList of
 * patterns methods objects.
 *
 */

public interface PatternsHandlerInterface extends Configurable {

    /**
     * Returns the edited string, or the input when no method matches.
     */
    public String applyPatternsMethods(String inputString);
}
