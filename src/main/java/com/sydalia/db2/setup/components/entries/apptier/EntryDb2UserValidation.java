/*
 * Rejects, at SYNTAX priority, a db2-user that differs from the user recorded in the cluster's
 * registry. The recorded user comes from EntryDb2User.getRegistryUser, which also refreshes the
 * cluster parameters. It is then compared with the current db2-user parameter.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryDb2UserValidation extends CollectionEntryNoResponse {

    /**
     * An empty string means no user is recorded, and then any choice passes.
     */
    private String m_existingUser;

    public EntryDb2UserValidation(final SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("db2-user");
        addScope("db2-cluster-phys-id");
        addScope("db2-cluster-name");
        addScope("db2-database");
        addScope("db2-cluster-type");
        addScope("collector-server-machine-name");
        addScope("db2-instance");
        addScope("detected-proxy-id");
    }

    @Override
    protected void execute() throws PssInternalException {
        getUserFromRegistry();
        checkUser();
    }

    private void checkUser() throws PssInternalException {
        if (m_existingUser.equals("")) {
            return;
        }

        // The comparison is an exact string match with the parameter value.
        if (m_existingUser.equals(this.getParameters().getParameterValue("db2-user", true))) {
            return;
        }

        // The chosen user differs from the one already recorded in the registry
        UiMessage message = new UiMessage(17674);
        // The thrown message carries the recorded user so the UI can show which one is required.
        message.setParameter("db2-user", m_existingUser);
        InfraException ieUser = new InfraException(message);

        throw ieUser;
    }

    private void getUserFromRegistry() throws PssInternalException {
        // Assumes an EntryDb2User exists in the same entry collection.
        EntryDb2User db2GetDb2User = (EntryDb2User) this.getEntries().getFirstEntryByClass(EntryDb2User.class);
        m_existingUser = db2GetDb2User.getRegistryUser();
    }

    @Override
    protected CollectionEntryPriority getPriority() throws PssInternalException {
        return CollectionEntryPriority.SYNTAX;
    }

}
