/*
 * Base for verification entries that run only for their side effects. needToRun narrows the
 * inherited run decision so that, in GUI edit mode, a check tied to a GUI required field waits
 * until that field is required. setDone ignores simulated completion, and runScript builds and
 * invokes a ScriptCollection after a subclass hook may adjust it.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class CollectionEntryVerifierNoResponse extends CollectionEntryNoResponse {

	/**
	 * Name of a GUI required field to wait on; when null the entry never waits and runs whenever
	 * the inherited conditions allow.
	 */
	private String m_waitForGuiRequiredField;

	public CollectionEntryVerifierNoResponse(SetupProcess setupProcess, String waitForGuiRequiredField) throws PssInternalException {
		super(setupProcess);
		addScope("setup-mode");
		m_waitForGuiRequiredField = waitForGuiRequiredField;
	}

	@Override
	protected boolean needToRun(String requestId, boolean isSummary, boolean forceMandatory, boolean forceDetectors) throws PssInternalException {
		if (!super.needToRun(requestId, isSummary, forceMandatory, forceDetectors))
			return false;

		if (m_waitForGuiRequiredField == null)
			return true;

		if (!getSetupProcess().isGuiMode())
			return true;

		// Only the GUI-driven EDIT mode can defer the check; console runs and other modes return
		// true at once.
		if (!getSetupProcess().getMode().equals(FactorySetupMode.EDIT))
			return true;

		// Example: in GUI EDIT mode with the field not yet required, control falls through to
		// false and the entry is skipped for now.
		if (getParametersCollection().getCurrentRequiredFields().isFieldRequired(m_waitForGuiRequiredField))
			return true;

		return false;
	}

	@Override
	public void setDone(boolean done, boolean simulate) {
		// A simulated run never records a done state, so only a real run marks the entry done.
		if (simulate)
			return;
		super.setDone(done, simulate);
	}

	protected ScriptCollection runScript(SetupProcess setupProcess, String serviceId, ScriptInput parameters, DbServer server) throws PssInternalException {
		ScriptCollection script = new ScriptCollection(setupProcess, serviceId, parameters, server);
		// The hook runs before invoke so that any property changes made by a subclass apply to
		// this execution.
		updateScriptProperties(script);
		script.invoke();
		return script;
	}

	/**
	 * Empty by default; subclasses override it to set properties on the script before it is
	 * invoked.
	 */
	protected void updateScriptProperties(ScriptCollection script) throws PssInternalException {

	}
}
