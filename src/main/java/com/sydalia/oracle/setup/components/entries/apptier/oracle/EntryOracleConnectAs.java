/*
 * Setup entry that offers, as the connect-as choice, the codes of all OracleConnectAs types.
 * isNormalOnly decides from the DBA user and manual-schema state whether only NORMAL is possible.
 * When it is, the default is NORMAL and the entry is disabled; otherwise the default is SYSDBA.
 * EntryOracleConnectAsVerify reuses isNormalOnly to reject any other value.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.oracle.setup.components.types.OracleConnectAs;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOracleConnectAs extends CollectionEntryDetectList {

    public EntryOracleConnectAs(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-connect-as";
    }

    @Override
    protected List<String> getList() throws PssInternalException {
        return getAvailableList();
    }

    /**
     * True when OracleDbaUser is not enabled or the collector uses a manual schema; either
     * condition alone is enough.
     */
    public static boolean isNormalOnly(SetupProcess setupProcess) throws PssInternalException {
        if (!OracleDbaUser.isEnabled(setupProcess)) {
            return true;
        }

        if (InstallerOracleCollector.isManualSchema(setupProcess)) {
            return true;
        }

        return false;
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        OracleConnectAs dbType;

        if (isNormalOnly(getSetupProcess())) {
            dbType = OracleConnectAs.NORMAL;
        } else {
            dbType = OracleConnectAs.SYSDBA;
        }

        getDefaults().setDefaultValue("oracle-connect-as", dbType);
    }

    /**
     * Codes follow the order OracleConnectAs.getAllTypes returns. Being static, the list is also
     * available without an entry instance.
     */
    public static List<String> getAvailableList() throws PssInternalException {
        LinkedList<String> list = new LinkedList<>();
        for (OracleConnectAs connectAs : OracleConnectAs.getAllTypes()) {
            list.add(connectAs.getCode());
        }
        return list;
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {

        // Disabled whenever only NORMAL is possible, so no choice is offered. Otherwise the base
        // class decides.
        if (isNormalOnly(getSetupProcess())) {
            return false;
        }

        return super.isEnabled();
    }
}
