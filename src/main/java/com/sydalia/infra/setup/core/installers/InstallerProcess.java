/*
 * Abstract base for one installer step in a setup process. Subclasses supply time estimates, a
 * priority, and the install, edit, uninstall and delete work, and this class picks which to run
 * from the mode. The intended call order is prepare(), which adds the mode's time estimate to the
 * process progress, then invoke(), which dispatches on the mode. rollback() acts only once
 * invoke() has started. Installers compare by priority, which is negated in uninstall mode unless
 * overridden, so one list can be ordered for either direction.
 */
package com.sydalia.infra.setup.core.installers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallerProcess implements Comparable<InstallerProcess>
{
	private SetupProcess m_process;   // all installers belong to a process
	/**
	 * Time estimate from the last prepare(); it stays 0 until prepare() runs and is also shown by
	 * toString.
	 */
	private int m_time;
	private SetupMode m_mode;
	private InstallerPriority m_overridenPriority = null;
	/**
	 * Set at the very start of invoke(), so an installer that failed partway is still rolled back.
	 */
	private boolean m_started = false;
	
	protected abstract int getTimeEstimationInstall() throws PssInternalException;
	protected abstract int getTimeEstimationUninstall() throws PssInternalException;
	protected abstract int getTimeEstimationEdit() throws PssInternalException;
	
	protected abstract InstallerPriority getPriority() throws PssInternalException;
	
	protected abstract void doInstall() throws PssInternalException;
	protected abstract void doEdit() throws PssInternalException;
	protected abstract void doUninstall() throws PssInternalException;
	protected abstract void doDelete() throws PssInternalException;
	/**
	 * Rollback does nothing unless a subclass overrides it.
	 */
	protected void rollbackWorker() throws PssInternalException{}

	public InstallerProcess(SetupProcess p_process) throws PssInternalException
	{
		m_process = p_process;
		
		if (m_process == null)
		{
			throw new InfraException(null, "wrong usage of setup installer. process must not be null");
		}
		// Starts from the process mode; subclasses can replace it through setMode, as
		// InstallerComponent does with its installation's mode.
		setMode(m_process.getMode());
	}

	protected void setMode(SetupMode p_mode)
	{
		m_mode = p_mode;
	}


	public void setOverridePriority(InstallerPriority p_priority)
	{
		m_overridenPriority = p_priority;
	}
	
	/**
	 * Returns null when getPriority throws; toString then prints "null" for the priority.
	 */
	private InstallerPriority getPriorityByModeSafe()
	{
		try
		{
			return getPriorityByMode();
		}
		catch (PssInternalException e)
		{
			// Do nothing, will return null;
		}
		return null;
	}

	// get priority so we can sort them
	private InstallerPriority getPriorityByMode() throws PssInternalException
	{
		// An override is returned as is, even in uninstall mode. Otherwise uninstall negates the
		// value: for example, COMMIT_UNINSTALL_FOCAL (43500) becomes -43500.
		if (m_overridenPriority != null)
		{
			return m_overridenPriority;
		}
		
		InstallerPriority priority = getPriority();
		if (m_mode instanceof SetupModeUninstall)
		{
			return priority.reverse();
		}
		else
		{
			return priority;
		}
	}
	
	
	
	
	
	protected SetupProcess getSetupProcess()
	{
		return m_process;
	}
	
	protected Parameters getParameters() throws PssInternalException
	{
		return m_process.getParameters();
	}

	public void prepare() throws PssInternalException
	{
		try
		{
			prepareWorker();
		}
		catch (Throwable ignore)
		{
			// Any Throwable, including runtime errors, is wrapped with this installer's
			// description.
			throw new InfraException(ignore, "error in prepare " + toString());
		}
	}
	
	private void prepareWorker() throws PssInternalException
	{
		m_time = 0;
		// Uninstall excludes the other estimates. Install and edit are tested separately, so a
		// mode matching both adds both estimates, and a mode matching neither adds 0.
		if (m_mode instanceof SetupModeUninstall)
		{
			m_time += getTimeEstimationUninstall();
		}
		else
		{
			if (m_mode instanceof SetupModeInstall)
			{
				m_time += getTimeEstimationInstall();
			}
			if (m_mode instanceof SetupModeEdit)
			{
				m_time += getTimeEstimationEdit();
			}
		}
		
		m_process.progressAddRequired(m_time, null, null, 0);
	}
	
	public String toString()
	{
		return "installer priority (" + getPriorityByModeSafe() + 
			") class (" + getClass() +
			") expected progress (" + m_time +")";
	}
	
	
	public void invoke () throws PssInternalException
	{
		// Marked before any work, so rollback() runs even when invokeWorker throws on its first
		// step.
		m_started = true;
		try
		{
			invokeWorker();
		}
		catch (PssInternalException ignore)
		{
			// Only PssInternalException is wrapped here; runtime exceptions propagate unwrapped,
			// unlike in prepare().
			throw new InfraException(ignore, "error in invoke " + toString());
		}
	}

	public final void rollback() throws PssInternalException
	{
		if (!m_started)
		{
			return;
		}
		
		rollbackWorker();
	}
	
	private void invokeWorker() throws PssInternalException
	{
		String message = toString();
		message = message + " startup progress: " + m_process.progressGet();
		SetupLogger.trace(message);
		
		if (m_mode instanceof SetupModeUninstall)
		{
			// With the defaults (run scripts true, historical data false), both doUninstall and
			// doDelete run. Setting show-historical-data to true skips doDelete, and setting
			// uninstall-run-scripts to false skips doUninstall.
			boolean showHistoricalData = getParameters().getParameterValueAsBooleanWithDefault("show-historical-data", false);
			boolean runUninstallScript = getParameters().getParameterValueAsBooleanWithDefault("uninstall-run-scripts", true);
			
			if (runUninstallScript)
			{
				doUninstall();
			}
			
			if (!showHistoricalData)
			{
				doDelete(); // should be nothing if was been done by uninstaller 
			}
		}
		else
		{
			// A mode that is none of uninstall, install or edit runs nothing.
			if (m_mode instanceof SetupModeInstall)
			{
				doInstall();
			}
			else
			{
				if (m_mode instanceof SetupModeEdit)
				{
					doEdit();
				}
			}
		}
	}
	
	/**
	 * Orders by the mode-adjusted priority, so the same installer sorts at +p when installing and
	 * at -p when uninstalling.
	 */
	public int compareTo(InstallerProcess p_other)
	{
		return (getPriorityByModeSafe().compareTo(p_other.getPriorityByModeSafe()));
	}
}
