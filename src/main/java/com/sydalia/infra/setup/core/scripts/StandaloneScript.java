/*
 * Runs a script outside a real setup process by wrapping the GuiApi in a SetupProcessDummy. Both
 * constructors then switch progress reporting to the session and set the expected time to zero,
 * and they differ only in addressing the target by DbServer or by alias.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;

public class StandaloneScript extends Script 
{

	public StandaloneScript(GuiApi guiApi, String scriptName, ScriptInput stdin, DbServer dbServer) throws PssInternalException
	{
		super(new SetupProcessDummy(guiApi), scriptName, stdin, dbServer);
		getSetupProcess().progressUseSession();
		setExpectedTimeSeconds(0);
	}
	
	public StandaloneScript(GuiApi guiApi, String scriptName, ScriptInput stdin, String alias, boolean runOnBa) throws PssInternalException
	{
		super(new SetupProcessDummy(guiApi), scriptName, stdin, alias, runOnBa);
		getSetupProcess().progressUseSession();
		setExpectedTimeSeconds(0);
	}
}
