/*
 * A setup process named "update" that runs with LAST priority and declares no components and no
 * required processes. Its display name comes from the IN_SETUP_PROCESS_UPDATE constant, in the
 * language taken from the process parameters.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessPriority;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

/**
 * setup process of the update, run with the last priority
 */
public class SetupProcessUpdate extends SetupProcess
{
	/**
	 * The value that getName returns.
	 */
	public static final String NAME = "update";

	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		// Returns null rather than an empty set, so callers get no components for this process.
		return null;
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public String getNiceName() throws PssInternalException
	{
		UiLanguage language = new UiLanguage(getParameters());
		return (new UiMessageConstants(language)).getConstant("IN_SETUP_PROCESS_UPDATE");
	}

	@Override
	protected SetupProcessPriority getPriority()
	{
		return SetupProcessPriority.LAST;
	}

	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		return null;
	}
}
