package com.sydalia.fs.update.V95To98;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * Updates the FS part of the PW schema.
 */
public class FSPWUpg implements InterfaceUpdateClass {

    /**
     * Default constructor <code>FSPWUpg</code>.
     */
    public FSPWUpg() {
    }

    /**
     * No implementation needed <code>InterfaceUpdateClass</code>
     */
    public void createPreActionItems(InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }

    /**
     * No implementation needed <code>InterfaceUpdateClass</code>
     */
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // Reports that no extra disk space is needed for this step.
        return 0;
    }

    /**
     * No implementation needed <code>InterfaceUpdateClass</code>
     */
    public void initialize(Element fragment) throws PssInternalException {
    }

    /**
     * Update Pw schema with specified package
     */
    public void install(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // Applies the schema package to PW under the "fs" label. Rollback is empty, so nothing
        // here undoes a partial schema update.
        utils.schemaPwUpdate("psfs_ddmls_ALL.zip", true, "fs");
    }

    /**
     * No implementation needed <code>InterfaceUpdateClass</code>
     */
    public void rollback(Throwable t, InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }
}
