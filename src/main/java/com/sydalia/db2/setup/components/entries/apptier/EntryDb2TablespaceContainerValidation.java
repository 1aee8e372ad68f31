/*
 * A response-less entry at SYNTAX priority that only marks db2-tablespace-container as explicitly
 * changed in the defaults when it runs. Its scope lists the container, the tablespace and the
 * cluster fields.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDb2TablespaceContainerValidation extends CollectionEntryNoResponse {

    public EntryDb2TablespaceContainerValidation(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("db2-user");
        addScope("db2-tablespace");
        addScope("db2-cluster-phys-id");
        addScope("db2-cluster-name");
        addScope("db2-database");
        addScope("db2-cluster-type");
        addScope("collector-server-machine-name");
        addScope("db2-instance");
        addScope("db2-tablespace-container");
    }

    @Override
    protected void execute() throws PssInternalException {
        // Flags the container value in the defaults as explicitly changed; this entry does not
        // read or check the value itself.
        getDefaults().setExplicitChanged("db2-tablespace-container");
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.SYNTAX;
    }

}
