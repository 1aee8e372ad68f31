/*
 * Runs the sy-verify-focal script collection against one database server and returns true when it
 * completes. On a failure the caller chooses whether to get false or have the exception rethrown.
 * The server is resolved once in the constructor from the setup process's proxy and the machine
 * name, while each verify call builds a fresh script input.
 */
package com.sydalia.sybase.setup.components.entries.focal.verifiers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class VerifySybaseFocal {
    private DbServer m_server;
    private SetupProcess m_process;

    public VerifySybaseFocal(SetupProcess setupProcess, String machineName) throws PssInternalException {
        m_server = DbServer.loadByProxyAndName(setupProcess.getProxy(), machineName, false, true);
        m_process = setupProcess;
    }

    public boolean verify(boolean suppressErrors) throws PssInternalException {
        ScriptInput input = new ScriptInput();
        input.setAutoInput(false);
        // The input is a single placeholder line with no value, and automatic input is turned off.
        input.addLineWithoutValue("dummy");

        ScriptCollection script = new ScriptCollection(m_process, "sy-verify-focal", input, m_server);
        script.setIncludeIgnore(false);
        script.setHandleErrors(false);

        try {
            script.invoke();
        } catch (InfraException e) {
            if(suppressErrors)
                return false;

            throw e;
        }

        return true;
    }
}
