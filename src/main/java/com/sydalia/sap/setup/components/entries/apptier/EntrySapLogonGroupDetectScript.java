/*
 * Runs the "sp-detect-logon-group" script on the SAP server and keeps its results for
 * EntrySapLogonGroup, which calls getScriptResult and isRunScriptRequired. Both calls go through
 * runScriptOnce, which executes the entry only while no script has been built. The script is built
 * only for the logon-group connection type. Without a password parameter it is built from an empty
 * input and never invoked.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntry;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

//runs the logon group detection script; its results are used by EntrySapLogonGroup
public class EntrySapLogonGroupDetectScript extends EntrySapRunOnSapServer 
{
	/**
	 * Stays null when the connection type is not logon group, so in that case runScriptOnce calls
	 * execute again on every later query.
	 */
	private ScriptCollection m_script;
	/**
	 * Reset to an empty list at the start of each runDetectScript, so a skipped type or a skipped
	 * invoke leaves it empty; it is null before any run.
	 */
	private LinkedList<ScriptResult> m_scriptResult;

	public EntrySapLogonGroupDetectScript(SetupProcess p_setupProcess) throws PssInternalException 
	{
		super(p_setupProcess);
		addScopes(this, true);
	}

	/**
	 * Shared with EntrySapLogonGroup so both entries have the same scopes; p_password adds
	 * sap-encrypted-password only for the detector itself.
	 */
	public static void addScopes(CollectionEntry p_entry, boolean p_password) throws PssInternalException 
	{
		p_entry.addScope("detected-application-server-host-name");
		p_entry.addScope("app-rout-string");
		p_entry.addScope("db-system-number");
		p_entry.addScope("sap-user");
		p_entry.addScope("client-id");
		p_entry.addScope("sap-system");
		p_entry.addScope("sap-connection-type");
		p_entry.addScope("detected-proxy-id");
		if (p_password)
			p_entry.addScope("sap-encrypted-password");
	}

	@Override
	protected void executeOnServer(DbServer p_server) throws PssInternalException 
	{
		runDetectScript(p_server);
	}
	public LinkedList<ScriptResult> getScriptResult() throws PssInternalException 
	{
		runScriptOnce();
		return m_scriptResult;
	}
	private void runDetectScript(DbServer p_server) throws PssInternalException 
	{
		m_scriptResult = new LinkedList<ScriptResult>();
		// The list is already empty, so other connection types return without building a script.
		if (!SapConnectionType.LOGON_GROUP.equals(getParameters().getParameterValue("sap-connection-type", true)))
			return;
		ScriptInput l_input;
		if (isEditSpecialHandling())
			l_input = new ScriptInput();
		else
			l_input = getScriptInput();

		SetupProcessTier l_setupProcessTier = (SetupProcessTier)getSetupProcess();
		m_script = new ScriptCollection(l_setupProcessTier, "sp-detect-logon-group", l_input, p_server);

		// The script is kept even when it is not invoked, so runScriptOnce does not execute again.
		if (isEditSpecialHandling())
			return;

		m_script.invoke();
		// The results are appended to the fresh list created at the start of this method.
		m_scriptResult.addAll(m_script.getScriptResults());
	}
	// without a password parameter the script is prepared but not invoked
	private boolean isEditSpecialHandling() throws PssInternalException 
	{
		// Only whether the password parameter exists matters here, not its value.
		if (getParameters().getParameter("sap-encrypted-password", false) == null)
			return true;
		
		return false;
	}
	public boolean isRunScriptRequired() throws PssInternalException 
	{
		runScriptOnce();
		// With no server the script is never built; answering true keeps the caller from showing the
		// sample bypass groups, and its null script result gives an empty list.
		return m_script == null || m_script.isRunScriptRequired();
	}

	private void runScriptOnce() throws PssInternalException 
	{
		if (m_script == null)
			execute();
	}

	/**
	 * Uses the same keys as the system detector, plus sap-system-name taken from sap-system.
	 */
	private ScriptInput getScriptInput() throws PssInternalException 
	{
		ScriptInput l_input = new ScriptInput();
		l_input.setAutoInput(false);
		l_input.addLine("sap-system-name", this.getParameters().getParameterValue("sap-system", true));
		l_input.addLine("default-app-server", this.getParameters().getParameterValue("detected-application-server-host-name", true));
		l_input.addLine("routing-string", 	this.getParameters().getParameterValue("app-rout-string", true));
		l_input.addLine("system-number", 	this.getParameters().getParameterValue("db-system-number", true));
		l_input.addLine("username", 		this.getParameters().getParameterValue("sap-user", true));
		l_input.addPasswordLine("password", this.getParameters().getParameterValue("sap-encrypted-password", true));
		l_input.addLine("client-id", this.getParameters().getParameterValue("client-id", true));
		return l_input;
	}
}
