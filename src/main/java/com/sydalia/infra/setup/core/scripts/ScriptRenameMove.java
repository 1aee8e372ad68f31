/*
 * Once the base Script is built, adds focal, server and instance input lines to the script's
 * stdin, but only when the registry setting add-move-rename-script-input is true. Each group is
 * skipped when its key already appears in the input, so lines supplied by the caller win.
 */
package com.sydalia.infra.setup.core.scripts;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.core.focal.FocalAdminMode;
import com.sydalia.infra.renamemove.core.server.ServerOperationMode;
import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;

public class ScriptRenameMove extends Script
{
	public static final String ADMIN_MODE = "instance-admin-mode";
	public static final String ADMIN_MODE_NONE = "none";

	public ScriptRenameMove(SetupProcess setupProcess, String scriptName, ScriptInput stdin, DbServer dbServer) throws PssInternalException
	{
		super(setupProcess, scriptName, stdin, dbServer);
		updateScriptInput();
	}

	public ScriptRenameMove(SetupProcess setupProcess, String scriptName, ScriptInput stdin, String alias, boolean runOnBa) throws PssInternalException
	{
		super(setupProcess, scriptName, stdin, alias, runOnBa);
		updateScriptInput();
	}

	/**
	 * Runs in the constructor after super, so the lines are in stdin before the script is run.
	 */
	private void updateScriptInput() throws PssInternalException
	{
		
		if (! SetupRegistrySettings.getInstance().getSettingBoolean("add-move-rename-script-input"))
			return;
		
		addFocalParameters();
		addServerParameters();
		addInstanceParameters();
	}

	private void addInstanceParameters() throws PssInternalException
	{
		// Only tier processes get the instance admin mode line, and it is always the value none.
		if (! (getSetupProcess() instanceof SetupProcessTier))
			return;
		
		// added only when the input doesn't already contain it
		if (getStdin().getInputForScript().indexOf(ADMIN_MODE) != -1)
			return;
		
		getStdin().addLine(ADMIN_MODE,ADMIN_MODE_NONE);

	}

	/**
	 * Both values come from the process parameters through addLineDirect, so they are read with
	 * the same lookup as other direct lines.
	 */
	private void addOldAndNewServersStdin() throws PssInternalException
	{
		getStdin().addLineDirect("move-rename-old-server-machine-name", getSetupProcess());
		getStdin().addLineDirect("move-rename-new-server-machine-name", getSetupProcess());
	}

	private void addFocalParameters() throws PssInternalException
	{
		// Applies only to framework and in-depth focal processes.
		if ((! (getSetupProcess() instanceof SetupProcessFramework)) && (! (getSetupProcess() instanceof SetupProcessIndepthFocal)))
			return;

		// A substring search over the whole input, so the key also matches when it appears inside
		// another line's value.
		if (getStdin().getInputForScript().indexOf("focal-admin-mode") != -1)
			return;
		
		String focalAdminMode = getSetupProcess().getParameters().getParameterValueWithDefault("focal-admin-mode", FocalAdminMode.NONE);
		getStdin().addLine("focal-admin-mode",focalAdminMode);
		
		// Old and new server names are needed only when a focal admin mode other than none is in
		// use.
		if (FocalAdminMode.NONE.equals(focalAdminMode))
			return;

		addOldAndNewServersStdin();
	}

	private void addServerParameters() throws PssInternalException
	{
		if (getStdin().getInputForScript().indexOf("server-operation") != -1)
			return;
		
		ServerOperationMode operationMode = ServerOperationMode.produce(getSetupProcess().getParameters());
		getStdin().addLine("server-operation", operationMode);
		// Only the RENAME operation adds the old and new server names. A focal process in a
		// non-none mode can therefore add them again.
		if (! operationMode.equals(ServerOperationMode.RENAME))
			return;
		
		addOldAndNewServersStdin();
	}
}
