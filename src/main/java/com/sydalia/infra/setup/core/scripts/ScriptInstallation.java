/*
 * Runs an installation script through the same construction path as ScriptRenameMove, so the
 * move/rename input lines are added when the registry setting enables them.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptInstallation extends ScriptRenameMove 
{
	public ScriptInstallation(SetupProcess setupProcess, String scriptName, ScriptInput stdin, DbServer dbServer) throws PssInternalException
	{
		super(setupProcess, scriptName, stdin, dbServer);
	}
}
