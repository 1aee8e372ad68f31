/*
 * Checks, at SYNTAX priority, that the chosen db2-tablespace matches any tablespace already
 * recorded in the cluster's registry, and records whether the chosen name is among the listed
 * choices. execute first reads the registry value and sets db2-tablespace-exists through
 * EntryDb2Tablespace, then compares. A mismatch throws an InfraException carrying a UI message
 * that names the recorded tablespace.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryDb2TablespaceValidation extends CollectionEntryNoResponse {

    /**
     * An empty string means nothing is recorded in the registry for this cluster.
     */
    private String m_existingTablespace;

    public EntryDb2TablespaceValidation(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("db2-user");
        addScope("db2-tablespace");
        addScope("db2-cluster-phys-id");
        addScope("db2-cluster-name");
        addScope("db2-database");
        addScope("collector-server-machine-name");
        addScope("db2-instance");
    }

    @Override
    protected void execute() throws PssInternalException {
        getTablespaceFromRegistry();
        // Runs after the registry read, because the check relies on m_existingTablespace being
        // set.
        checkTablesapce();
    }

    private void checkTablesapce() throws PssInternalException {
        // With nothing recorded, any chosen tablespace is accepted.
        if (m_existingTablespace.equals("")) {
            return;
        }

        if (m_existingTablespace.equals(this.getParameters().getParameterValue("db2-tablespace", true))) {
            return;
        }

        // The chosen tablespace differs from the one already recorded in the registry
        UiMessage message = new UiMessage(17675);
        // The message reports the recorded name, not the chosen one.
        message.setParameter("db2-tablespace", m_existingTablespace);
        InfraException ieTablespace = new InfraException(message);

        throw ieTablespace;
    }

    private void getTablespaceFromRegistry() throws PssInternalException {
        EntryDb2Tablespace detect = (EntryDb2Tablespace) getEntries().getFirstEntryByClass(EntryDb2Tablespace.class);
        // Calling the tablespace entry's registry read also re-forces the recorded value as that
        // entry's default.
        m_existingTablespace = detect.getTablespaceFromRegistry();

        // getList repeats the registry lookup or detection. For example, a chosen X against the
        // list [A, X] sets exists to true. If the registry holds A, the list is just [A], so a
        // chosen B gives false and checkTablesapce then throws.
        boolean tablespaceExists = detect.getList().contains(
                this.getParameters().getParameterValue("db2-tablespace", true));

        getParameters().setParameter("db2-tablespace-exists", tablespaceExists);
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.SYNTAX;
    }

}
