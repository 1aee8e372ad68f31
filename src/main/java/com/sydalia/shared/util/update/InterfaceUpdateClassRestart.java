package com.sydalia.shared.util.update;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Update class that also supports a restart action.
 * 
 */
public interface InterfaceUpdateClassRestart extends InterfaceUpdateClass {

    /**
     * Update restart action to perform.
     * 
     * @param utilities
     *            Various utilities.
     * @throws PssInternalException
     *             Any failure that should abort the installation process.
     */
    public void restart(InterfaceUpdateClassUtilities utilities) throws PssInternalException;

}
