/*
 * Verifies an Oracle instance on the collector's database server by running the
 * "or-verify-instance" script, then transfers the collector installation packages to that server.
 * The constructor registers the parameters this entry depends on, and isScopeExist hands off to
 * OracleDbaUser so the DBA user and password scopes follow the setup mode. execute calls verify
 * first, so a failed verification throws before any file is transferred. On a script failure,
 * updateBindError may turn the exception into a port-binding error; on success, warning codes from
 * failed commands are stored as a parameter and a forced default.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.autodiscovery.shared.Netstat;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryVerifierNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultFail;
import com.sydalia.oracle.setup.components.files.PackagesSpecifierOracleCollector;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryOracleVerifyInstance extends CollectionEntryVerifierNoResponse {

	public EntryOracleVerifyInstance(SetupProcess setupProcess)
			throws PssInternalException {
		super(setupProcess, null);

		// Registers the parameter names this entry depends on; oracle-port is read again by
		// updateBindError, and oracle-connection-pool-server is the parameter that a rewritten
		// bind error points to.
		addScope("collector-server-machine-name");
		addScope("instance-name");
		addScope("oracle-home");
		addScope("oracle-port");
		addScope("oracle-version");
        addScope("oracle-connection-pool-server");
	}

    @Override
    protected boolean isScopeExist(boolean forceMandatory) throws PssInternalException {
        // Passing true adds the DBA password scope as well as the DBA user scope; which names are
        // added depends on setup mode and manual schema, see OracleDbaUser.isScopeExist.
        return OracleDbaUser.isScopeExist(forceMandatory, this, true);
    }

    @Override
	protected void execute() throws PssInternalException {
		// The cast assumes this entry only ever runs in a SetupProcessTierOracle; any other
		// process type fails with a ClassCastException here.
		SetupProcessTierOracle setupProcess = (SetupProcessTierOracle)getSetupProcess();		
		DbServer dbServer = setupProcess.getCollectorDbServer();
        // verify throws on any failure, so the progress update and package transfer below run only
        // after a successful verification.
        verify(dbServer);
		
		GuiApiProgress.updateProgress(getSetupProcess().getGuiApi(), 5, "verify script");
		// getExpectedTime (60) is handed to the transfer as its expected time.
		new PackagesSpecifierOracleCollector().getFilesForInstallationComponent(setupProcess, dbServer).prepareAndTransfer(setupProcess, getExpectedTime(), dbServer);
	}
	
	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.HIGH;
	}

	@Override
	public int getExpectedTime() {
		return 60;
	}

	@Override
	protected void updateProgress(int absolutePercentageStart,
			boolean finalJobFinished) throws PssInternalException {

        // do nothing
	}

    private void verify(DbServer dbServer) throws PssInternalException {
        SetupProcessTierWithCollector setupProcess = (SetupProcessTierWithCollector) getSetupProcess();

        // Starts from the shared script input built by EntryOracleI3User and adds whether a manual
        // schema is used, so the script can tell the two install styles apart.
        ScriptInput input = EntryOracleI3User.getScriptInput(setupProcess);
        input.addLine("manual-schema", InstallerOracleCollector.isManualSchema(setupProcess));

        ScriptCollection script = new ScriptCollection(getSetupProcess(), "or-verify-instance", input, dbServer);
        script.setOldStdoutFormat(true, false);
        // Error handling inside the script collection is switched off, leaving failures to the
        // catch block below.
        script.setHandleErrors(false);

        try {
            script.invoke();

        } catch(Exception e) {
            // Any exception, checked or runtime, is wrapped so updateBindError can replace its
            // error number before it is rethrown.
            InfraException ie = new InfraException(e, "verify oracle failed");
            updateBindError(ie, dbServer);
            throw ie;
        }

        // reset detected warning in case the re-verify passed
        getParameters().removeParameter("detected-oracle-warning-resource");
        // Both the parameter and the default are cleared, so a warning from an earlier run cannot
        // survive in either store.
        getDefaults().removeDefaultValue("detected-oracle-warning-resource");

        // success, but check if one of the commands generated a warning and update defaults based on it
        if (script.isRunScriptRequired()) {
            // Each failed result writes the same parameter, so when several commands report a
            // warning only the last one's error code remains.
            for (ScriptResult scriptResult : script.getScriptResults()) {
                if (scriptResult instanceof ScriptResultFail) {
                    ScriptResultFail scriptResultFail = (ScriptResultFail)scriptResult;
                    setParameterAndForceDefaults("detected-oracle-warning-resource", scriptResultFail.getError().getCode());
                }
            }
        }
    }

    private void updateBindError(InfraException e, DbServer dbServer) throws PssInternalException {
        // Connection errors are rethrown unchanged; the bind check below is only done for other
        // failures.
        if (CommunicationConnectException.isConnectError(e)) {
            return;
        }

        // The true argument is passed to the parameter lookup; the port read here is the one the
        // constructor added as a scope.
        int port = getParameters().getParameterValueAsInteger("oracle-port", true);

        // The error is rewritten only when oracle-port is already bound locally on the database
        // server; otherwise it stays as it was.
        if (!Netstat.isLocalBindPort(dbServer, port)) {
            return;
        }

        UiLanguage language = new UiLanguage(getParameters());

        UiMessage uiMessage = e.getUiMessage();

        int originalCode = uiMessage.getCode();
        // The original text is resolved in the user's language, taken from the parameters, before
        // the error number is replaced.
        String originalText = uiMessage.getText(language, false);

        // Error number 11285 replaces the original one, but the original code and text travel
        // along as parameters, and "parameter" names oracle-connection-pool-server, the field the
        // user is sent back to.
        e.setErrorNumber(11285);
        e.setParameter("original-code", originalCode);
        e.setParameter("original-text", originalText);
        e.setParameter("parameter", "oracle-connection-pool-server");
    }
}
