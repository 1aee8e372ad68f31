/*
 * An optional entry that looks up the server from the prefixed server-name parameter when the
 * per-server windows-automatic flag is on, so a failed lookup stops the step. isScopeExist adds
 * the windows-automatic parameter, keyed by server name, to the scope.
 */
package com.sydalia.infra.setup.components.entries.server;

import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryServerVerifyWindowsAutomatic extends CollectionEntryNoResponse {

    private String m_prefix;
    private ServerEntryUtil m_util;


    public EntryServerVerifyWindowsAutomatic(SetupProcess setupProcess, String prefix, String inScopeParameter) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        m_prefix = prefix;
        m_util = new ServerEntryUtil(prefix, inScopeParameter);
        m_util.handleScope(this);
    }


    public boolean isMandatory() throws PssInternalException {
        return false;
    }


    protected boolean isScopeExist(boolean isSilent) throws PssInternalException {
        // The scope name is the prefix followed by the server name, for example
        // server-machine-windows-automatic-srv1 for server srv1.
        if (!m_util.isScopeExists(this, "server-machine-windows-automatic-", isSilent)) {
            return false;
        }

        return super.isScopeExist(isSilent);
    }


    protected void execute() throws PssInternalException {
        // The second argument is true, the same position where ServerEntryUtil passes its silent
        // flag. When the flag reads false, the server is not looked up.
        if (!getParameters().getParameterValueAsBoolean(m_util.getParameterName(this, "server-machine-windows-automatic-"), true)) {
            return;
        }
        //if windows automatic server testing
        getSetupProcess().getServers().getServerByParameter(m_prefix + "-server-machine-name", true);
    }

}
