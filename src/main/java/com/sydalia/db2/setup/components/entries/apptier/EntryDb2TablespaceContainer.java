/*
 * Supplies the db2-tablespace-container field as one detected value. Both handleDefaults and
 * isEnabled recompute the value. It is the cluster's registry value when one exists, and otherwise
 * the current db2-tablespace parameter. Editability is copied from the flag EntryDb2Tablespace
 * holds after its own last lookup; reading the flag does not start a new lookup.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.db2.setup.components.installers.InstallerInstanceDb2;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2TablespaceContainer extends CollectionEntryDetectOneField {

    /**
     * The value computed by the last getTablespaceParameters call; handleDefaults publishes it as
     * the default.
     */
    private String m_tablespaceContainer;
    private boolean m_tablespaceEnabled;

    public EntryDb2TablespaceContainer(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        // Editable until getTablespaceParameters copies the tablespace entry's flag.
        m_tablespaceEnabled = true;

        addScope("db2-instance");
        addScope("db2-database");
        addScope("db2-partition");
        addScope("db2-user");
        addScope("db2-encrypted-password");
        addScope("db2-port");
        addScope("db2-tablespace");
        addScope("db2-home");
        addScope("db2-cluster-name");
        addScope("db2-cluster-phys-id");
        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "db2-tablespace-container";
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        getTablespaceParameters();

        // The default becomes the registry value or, failing that, the tablespace name. For
        // example, an empty registry and db2-tablespace=TBS1 give the container default TBS1.
        this.getDefaults().setDefaultValue(this.getRequiredField(), m_tablespaceContainer);
    }

    @Override
    protected boolean isEnabled() throws PssInternalException {
        getTablespaceParameters();

        return m_tablespaceEnabled;
    }

    private void getTablespaceParameters() throws PssInternalException {
        m_tablespaceContainer = getTablespaceContainerFromRegistry();
        // An empty string means the registry read failed, so the tablespace name is used as the
        // container instead.
        if (m_tablespaceContainer.equals("")) {
            m_tablespaceContainer = getParameters().getParameterValue("db2-tablespace", true);
        }

        // Assumes an EntryDb2Tablespace is registered in the same entry collection; the cast
        // relies on getFirstEntryByClass returning that type.
        EntryDb2Tablespace entryDb2Tablespace = (EntryDb2Tablespace) this.getEntries()
                .getFirstEntryByClass(EntryDb2Tablespace.class);
        m_tablespaceEnabled = entryDb2Tablespace.isTablespaceEnabled();
    }

    /**
     * Reads the cluster path plus db2-tablespace-container. On success it sets the parameter and
     * forces the default. On InfraException it logs at fine level and returns an empty string.
     * EntryVerifyDb2Instance also calls this to let the registry override detected values.
     */
    public String getTablespaceContainerFromRegistry() throws PssInternalException {
        String existingTablespaceContainer = "";
        String clusterPath = InstallerInstanceDb2.getClusterRegistryPath(getSetupProcess());
        String tablespaceContainerPath = clusterPath + "db2-tablespace-container";

        try {
            existingTablespaceContainer = RegistryWrapper.getValue(tablespaceContainerPath, getSetupProcess());

            this.setParameterAndForceDefaults("db2-tablespace-container",
                    existingTablespaceContainer);
        }
        catch (InfraException ieNotExist1) {
            SetupLogger.getLogger().fine("ignoring errors cluster " + tablespaceContainerPath
                    + " does not exist in registry", ieNotExist1);
        }

        return existingTablespaceContainer;
    }
}
