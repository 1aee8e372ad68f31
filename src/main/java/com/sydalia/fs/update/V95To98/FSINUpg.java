package com.sydalia.fs.update.V95To98;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * Recreates the FS install items.
 */
public class FSINUpg implements InterfaceUpdateClass {
    /**
     * Default constructor.
     */
    public FSINUpg() {
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void createPreActionItems(InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // Reports that no extra disk space is needed for this step.
        return 0;
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void initialize(Element fragment) throws PssInternalException {
    }

    /**
     * Extract 3 predefined packages
     */
    public void install(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // Extracts three fixed packages on the current server, in this order. Each call passes
        // true as its second argument, as FSFPUpg does.
        utils.packageExtractOnCurrentServer("psfs_ini_ALL.zip", true);
        utils.packageExtractOnCurrentServer("psfs_resources_ALL.zip", true);
        utils.packageExtractOnCurrentServer("psfs_i3fp_ALL.zip", true);
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void rollback(Throwable t, InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }
}
