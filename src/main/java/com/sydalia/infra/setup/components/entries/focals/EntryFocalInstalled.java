/*
 * Collection entry that runs only in uninstall mode and takes no response. It checks that a focal
 * installation for the process's focal product is recorded on the process's proxy. If none is, it
 * stops with numbered error 17591. It runs at dependency priority.
 */
package com.sydalia.infra.setup.components.entries.focals;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryFocalInstalled extends CollectionEntryNoResponse {

    public EntryFocalInstalled(SetupProcess process) throws PssInternalException {
        super(process);
        addScope("detected-proxy-id");
    }

    @Override
    protected boolean runInMode(SetupMode mode) throws PssInternalException {
        if(mode instanceof SetupModeUninstall) {
            return true;
        }

        return false;
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.DEPENDENCIES;
    }

    @Override
    protected void execute() throws PssInternalException {

        // The cast assumes this entry is attached only to in-depth focal processes; any other
        // process type throws ClassCastException here.
        SetupProcessIndepthFocal process = (SetupProcessIndepthFocal)getSetupProcess();

        ProductCode productCode = process.getFocalProductCode();

        // Looks up a FOCAL-type installation of the focal product code on the process's proxy. A
        // null result means none is recorded.
        DbInstallation dbInstallation = DbInstallation.loadByProductAndType(process.getProxy(), productCode, InstallationCode.FOCAL, false, false);

        if(dbInstallation == null) {
            InfraException e = new InfraException(null, "focal not installed");
            // notify user
            e.setErrorNumber(17591);
            // The product code goes in as a message parameter so the error can say which focal is
            // missing.
            e.setParameter("product", productCode);
            throw e;
        }
    }
}
