/*
 * Offers the ports of the selected Oracle instance as a list for the oracle-port field. The ports
 * come from the EntryOracleInstance entry in the same collection, queried with the current
 * instance-name value. The first port becomes the default, and the same list feeds getList.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOraclePort extends CollectionEntryDetectList {

    public EntryOraclePort(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("instance-name");
    }

    private LinkedList<String> getPorts() throws PssInternalException {
        // The entry is found by class and the first match is used; the cast expects that match to
        // be an EntryOracleInstance.
        EntryOracleInstance entryOracleInstance = (EntryOracleInstance) getEntries().getFirstEntryByClass(EntryOracleInstance.class);
        return entryOracleInstance.getPorts(getParameters().getParameterValue("instance-name", true));
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        LinkedList<String> ports = getPorts();
        // A null or empty port list leaves oracle-port without a default.
        if (ports == null || ports.size() == 0) return;
        // For example, ports [1521, 1522] make 1521 the default.
        getDefaults().setDefaultValue(getRequiredField(), ports.getFirst());
    }

    @Override
    protected List<String> getList() throws PssInternalException {
        return getPorts();
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-port";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }
}
