/*
 * Guard step that holds the update back until a marker file shows the upgrade script has finished.
 * createPreActionItems throws an InfraException asking for the script to be rerun when
 * ./products/i3fp/upgrade/done9.6.3.txt is missing. The other members do nothing, and no disk
 * space is requested.
 */
package com.sydalia.infra.upgrade.v96xToV961.updates;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import java.io.File;

import org.jdom.Element;

public class UpgradeMainCheck implements InterfaceUpdateClass {
    @Override
    public void initialize(Element element) throws PssInternalException {
    }

    @Override
    public void createPreActionItems(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
        // The path is relative to the working directory. The message id thrown differs between
        // Unix and other machines, so each platform gets its own rerun message.
        if (!new File("./products/i3fp/upgrade/done9.6.3.txt").exists())
            throw new InfraException(new LocalOsDetails().isUnixMachine() ? 11296 : 11297,
                    "rerun upgrade script");
    }

    @Override
    public void install(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities) throws PssInternalException {
    }

    @Override
    public void rollback(Throwable throwable, InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
    }

    @Override
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities interfaceUpdateClassUtilities)
            throws PssInternalException {
        return 0;
    }
}
