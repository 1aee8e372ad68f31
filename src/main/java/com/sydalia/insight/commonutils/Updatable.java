package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * An interface for objects that can have their data refreshed.
 *
 */
public interface Updatable
{
    /**
     * Refreshes the object's data.
     */
    public void update() throws PssInternalException;
}
