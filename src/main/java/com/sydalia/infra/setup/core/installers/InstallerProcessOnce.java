package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Base for installers that run once per setup process: two installers of the same class for the
 * same process are equal, so Installers keeps only the first one added.
 */
public abstract class InstallerProcessOnce extends InstallerProcess
{
	public InstallerProcessOnce(SetupProcess p_process) throws PssInternalException
	{
		super(p_process);
	}

	// by default there is nothing to delete
	@Override
	protected void doDelete() throws PssInternalException
	{
	}

	@Override
	public boolean equals(Object p_other)
	{
		if (p_other == null)
		{
			return false;
		}
		if (!getClass().equals(p_other.getClass()))
		{
			return false;
		}
		return getSetupProcess() == ((InstallerProcessOnce) p_other).getSetupProcess();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}
}
