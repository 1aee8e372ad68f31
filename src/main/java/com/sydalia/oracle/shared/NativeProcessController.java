package com.sydalia.oracle.shared;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom.Element;

/**
 * Infrastructure to manage the life of the native
 * processes created by the I4O Focal Point.
 * Every registered process will be terminated after a limit time if it still 
 * exists.
 * 
 */

public class NativeProcessController
{
	/** 
	 * Defined process types
	 */
	public static final int PssBatchDbStructChanges = 1;
	/**
	 * Type codes passed to registerProcess; getTtlByType maps each to its own ttl field, and any
	 * unknown code gets the FpRequestHandler ttl.
	 */
	public static final int PssBatchExplain = 2;
	public static final int PssBatchInstStat = 3;
    public static final int PssBatchSchemaChanges = 4;
	public static final int FpRequestHandler = 5;
	public static final int Install = 6;
	public static final int GetHashValue = 7;
	/**
	 * Processes registered with this type are never stored, so they are never killed by maintain.
	 */
	public static final int Uncontrolled = 8;
	public static final int Debug = 9;

	//registry path
	private static final String NATIVE_PROC_CONTROLLER_REG_PATH = "/registry/products/indepth-oracle/focalpoint/";

	/**
	 * Holds the registration time and ttl, both in milliseconds, so maintain can tell when a
	 * process has outlived its limit.
	 */
	private class ProcessLifetime
	{
		long m_creationTime;
		long m_timeToLive;
		
		ProcessLifetime (long creationTime, long ttl)
		{
			m_creationTime = creationTime;
			m_timeToLive = ttl;
		}

	}
	
	// timer task for killing abandoned processes every 'm_maintainInterval' interval
	private class ProcessKiller extends TimerTask
	{
		public void run()
		{
			maintain();
		}
	}

	/**
	 * Overwritten by loadValuesFromRegistry before the timer is scheduled, so a registry value
	 * sets both the first delay and the period.
	 */
	private long m_maintainInterval = 1000*60*5;	  // interval between the maintain activations
	private long m_PssBatchDbStructChangesProcTtl = 1000*60*60*1;		// max life time of database structure changed process in milliseconds (1 hour)
	private long m_PssBatchExplainProcTtl = 1000*60*60*12;				// max life time of PssBatchExplain process in milliseconds (12 hours)
	private long m_PssBatchInstStatProcTtl = 1000*60*50;		// max life time of PssBatchInstStat process in milliseconds (50 minutes)
	private long m_PssBatchSchemaChangesProcTtl = 1000*60*60*12;		// max life time of PssBatchSchemaChanges process in milliseconds (12 hours)
	private long m_FpRequestHandlerProcTtl = 1000*60*10;				// default  max life time of process in milliseconds (10 minutes)
	private long m_InstallProcTtl = 1000*60*60*1;				// default  max life time of process in milliseconds (1 hour)
	private long m_GetHashValueProcTtl = 1000*60*5;				// default  max life time of process in milliseconds (5 minutes)
	private long m_DebugProcTtl = 1000*60*5;			// default  max life time of process in milliseconds (5 minutes)

	private static NativeProcessController s_controller = null;
	// key : Process
	// data : ProcessLifetime (ProcessLifetime.m_creationTime, ProcessLifetime.m_timeToLive)
	private static Hashtable m_activeProcesses;
	private Timer m_timer;
	
	/**
	 * Factory method.
	 * @return controller is a singleton
	 */
	public static synchronized NativeProcessController getInstance()
	{
		if (s_controller == null)
		{
			s_controller = new NativeProcessController();
		}
		return s_controller;
	} 
	
	/**
	 * Constructor
	 */
	protected NativeProcessController()
	{
		m_activeProcesses = new Hashtable();
		m_timer = new Timer();
		loadValuesFromRegistry();
		
		// Runs on a Timer thread; maintain is synchronized with register and unregister, so the
		// table is not changed during the sweep.
		m_timer.schedule(new ProcessKiller(), m_maintainInterval, m_maintainInterval);
		if (PssOracleFpLoggers.mainLogFine)
		PssOracleFpLoggers.mainLogger.fine("Creating new object NativeProcessController. maintain interval is: " + m_maintainInterval + " miliseconds.");
	}

	/**
	 * Register process with the controller with defined ttl
	 * @param proc process to handle
	 * @param procType type of the process 
	 */
	public synchronized void registerProcess(Process proc, int procType)
	{
		/* ignore Uncontrolled processes */
		if (procType!=Uncontrolled)
		{
			// The ttl is fixed at registration, so a later registry reload does not change limits
			// of processes already registered.
			m_activeProcesses.put(proc, new ProcessLifetime(new Long(System.currentTimeMillis()), getTtlByType(procType)));
			if (PssOracleFpLoggers.mainLogFine)
			PssOracleFpLoggers.mainLogger.fine("Process: " + proc + " was registered with type: " + procType);
		}
	}

	/**
	 * Unregister process
	 * @param proc process to unregister
	 */
	public synchronized void unregisterProcess(Process proc)
	{
		// Removing a process that is not registered does nothing.
		m_activeProcesses.remove(proc);
		if (PssOracleFpLoggers.mainLogFine)
		PssOracleFpLoggers.mainLogger.fine("Process: " + proc + " was unregistered.");
	}

	/** 
	 * Load values from registry
	 */
	protected synchronized void loadValuesFromRegistry()
	{
		try
		{
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);
			registryBuilder.addGet(0, NATIVE_PROC_CONTROLLER_REG_PATH);
			Element response = registryBuilder.sendRequestToFocal().getResponse(0);
			// Throws a NullPointerException, not PssInternalException, when the response has no
			// "focalpoint" child; only a missing "native-process-controller" child falls back to
			// the defaults.
			Element npcElement = response.getChild("focalpoint").getChild("native-process-controller");
			
			if (npcElement != null)
			{
				String maintain = npcElement.getChildText("maintain-interval");
				String dbStructChanges = npcElement.getChildText("Pss-Batch-Db-Struct-Changes-Proc-Ttl");
				String Explain = npcElement.getChildText("Explain-Proc-Ttl");
				String InstStat = npcElement.getChildText("Inst-Stat-Proc-Ttl");
				String SchemaChanges = npcElement.getChildText("Schema-Changes-Proc-Ttl");
				String FpRequestHandler = npcElement.getChildText("Fp-Request-Handler-Proc-Ttl");
				String Install = npcElement.getChildText("Install-Proc-Ttl");
				String GetHashValue = npcElement.getChildText("Get-Hash-Value-Proc-Ttl");
				String Debug = npcElement.getChildText("Debug-Proc-Ttl");
				
				// Registry values are in seconds and are multiplied by 1000; for example "300"
				// gives 300000 ms (5 minutes). Text that is not a number throws
				// NumberFormatException, which this method does not catch.
				if (maintain != null)
					m_maintainInterval = Long.parseLong(maintain) * 1000;
					
				if (dbStructChanges != null)
					m_PssBatchDbStructChangesProcTtl = Long.parseLong(dbStructChanges) * 1000;

				if (Explain != null)
					m_PssBatchExplainProcTtl = Long.parseLong(Explain) * 1000;

				if (InstStat != null)
					m_PssBatchInstStatProcTtl = Long.parseLong(InstStat) * 1000;

				if (SchemaChanges != null)
					m_PssBatchSchemaChangesProcTtl = Long.parseLong(SchemaChanges) * 1000;

				if (FpRequestHandler != null)
					m_FpRequestHandlerProcTtl = Long.parseLong(FpRequestHandler) * 1000;
					
				if (Install != null)
					m_InstallProcTtl = Long.parseLong(Install) * 1000;

				if (GetHashValue != null)
					m_GetHashValueProcTtl = Long.parseLong(GetHashValue) * 1000;
					
				if (Debug != null)
					m_DebugProcTtl = Long.parseLong(Debug) * 1000;

				if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("Interval values loaded from registry were: Maintain: " + m_maintainInterval
											+ " PssBatchDbStructChanges: " + m_PssBatchDbStructChangesProcTtl 
											+ " PssBatchExplain: " + m_PssBatchExplainProcTtl 
											+ " PssBatchInstStat: " + m_PssBatchInstStatProcTtl
											+ "PssBatchSchemaChanges: " + m_PssBatchSchemaChangesProcTtl
											+ " FpRequestHandler: " + m_FpRequestHandlerProcTtl
											+ " Install: " + m_InstallProcTtl
											+ " GetHashValue: " + m_GetHashValueProcTtl
											+ " Debug: " + m_DebugProcTtl);
			}
			else
			{
				if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("No values in registry file. initializing with default values.");
			}
		}
		catch(PssInternalException e)
		{
			// On failure the defaults, or any values already parsed before the failure, stay in
			// effect.
			PssOracleFpLoggers.mainLogger.severe("Exception occured while trying to get Native Process Controller data from the Oracle Focal Point regitry. Message is: ", null, null, e);
		}
	}

	/** 
	 * Get the defined Ttl for the given process type
	 * @param processType type of the process to look for
	 */
	protected synchronized long getTtlByType(int processType)
	{
		long retVal = 0;

		switch(processType)
		{
			case PssBatchDbStructChanges:
				retVal = m_PssBatchDbStructChangesProcTtl;
				break;
				
			case PssBatchExplain:
				retVal = m_PssBatchExplainProcTtl;
				break;
				
			case PssBatchInstStat:
				retVal = m_PssBatchInstStatProcTtl;
				break;

            case PssBatchSchemaChanges:
				retVal = m_PssBatchSchemaChangesProcTtl;
				break;
				
			case FpRequestHandler:
				retVal = m_FpRequestHandlerProcTtl;
				break;
				
			case Install:
				retVal = m_InstallProcTtl;
				break;

			case GetHashValue:
				retVal = m_GetHashValueProcTtl;
				break;
				
			case Debug:
				retVal = m_DebugProcTtl;
				break;
			
			// An unknown type is given the FpRequestHandler ttl (10 minutes by default) rather
			// than zero.
			default:
				retVal = m_FpRequestHandlerProcTtl;
				break;
		}
		return retVal;
	}

	// maintain the processes (called by the timer).
	// if process is alive longer than its time to live destroy it.
	protected synchronized void maintain()
	{
		if (PssOracleFpLoggers.mainLogFine)
		PssOracleFpLoggers.mainLogger.fine("maintenance started.");
		// Expired processes are collected here and removed only after the sweep, because removing
		// from the table while iterating its key set would break the iterator.
		ArrayList<Process> destroyedProcs = new ArrayList<Process>();
		Long now = new Long(System.currentTimeMillis());
		Process proc;
		Iterator iter = m_activeProcesses.keySet().iterator(); 
		while(iter.hasNext())
		{
			proc = (Process)iter.next();
			ProcessLifetime plt = (ProcessLifetime)m_activeProcesses.get(proc); 
			// Strictly greater than: a process is destroyed on the first sweep after its age
			// exceeds its ttl, so its real life can run up to one maintain interval past the ttl.
			if (now - plt.m_creationTime > plt.m_timeToLive)
			{
				destroyedProcs.add(proc);
				if (PssOracleFpLoggers.mainLogFine)
				PssOracleFpLoggers.mainLogger.fine("Killing process: " + proc);
				// A failed destroy is only logged; the process is still unregistered below, so it
				// is not retried.
				try
				{
					proc.destroy();
				}
				catch (Throwable t)				
				{
					if (PssOracleFpLoggers.mainLogFine)
					PssOracleFpLoggers.mainLogger.fine("Failed to destroy process: " + proc);
				}

			}
		}
		
		// remove destroyed processes from the active processes
		{
			Iterator it = destroyedProcs.iterator();
			while(it.hasNext())
			{
				Process p = (Process)it.next();
				// Reentrant call: maintain already holds this object's lock, so this does not
				// deadlock.
				unregisterProcess(p);
			}
		}
		
		if (PssOracleFpLoggers.mainLogFine)
		PssOracleFpLoggers.mainLogger.fine("maintenance finished.");
	}
}
