package com.sydalia.pulse.pulsefocal.control;

import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class SemaphoreStatistics {
	
	/**
	 * Maps each waiting thread to a description of its request; an entry is removed once that
	 * thread's acquire attempt ends, whether it succeeds or fails.
	 */
	private HashMap<Thread, String> acquires = new HashMap<Thread, String>(); 
	private String	currentAcquired = "NONE";	
	private String lastAcquired = "NONE";
	private long 		counter =0;
	
	public static final String DELETE_INSTANCE = "DELETE_INSTANCE";
	public static final String DELETE_NODE = "DELETE_NODE";
	public static final String DELETE_METRIC = "DELETE_METRIC";
	public static final String SHUT_DOWN_POINT = "SHUT_DOWN_POINT";
	public static final String RESTART_STATUS_DEFINITION = "RESTART_STATUS_DEFINITION";
	public static final String INSERTER = "INSERTER";
	
	private HashMap<String, LockerModuleStatistic>  modulesStatistics = 
			 new HashMap<String, LockerModuleStatistic>();
	private long lastAqcuireListChange = 0;
	private static final long NORMAL_WAIT_TIME = 180000; // 3 min 
	
	/**
	 * add the request to the acquire list (the threads that wait to get the semaphore lock) 
	 * @param requester the request name
	 */
	public synchronized void reportRequestedAcquireLock(String requester, long time, long permit)
	{
		// counter counts every acquire request across all requesters and also serves as the
		// request number shown in the description.
		counter++;
		// Thread name and request name might not be equal
		String threadName = Thread.currentThread().getName();
		String value = "[requester:" + requester + ", semaphore request number:" + counter + 
				", Thread name:" + threadName + " request time:" + new Date(time).toString() + ", permit state at request:" + permit + "]";
		String rc = acquires.get(Thread.currentThread());
		// A thread that already has a pending entry is requesting again without finishing its
		// earlier attempt; the old entry is logged and then replaced.
		if (rc != null) {
			FocalController.rLogger.log(LogServices.WARNING, "3555049", new Object[] { rc });
		}
		acquires.put(Thread.currentThread(), value);
		// Used by getIVPStatistics to detect a wait queue that has not changed for longer than
		// NORMAL_WAIT_TIME.
		lastAqcuireListChange = time;
	}
	
	/**
	 * marks that no request currently holds the lock
	 * @param requester the request name
	 */
	public synchronized void reportLockReleased(String requester)
	{
		// Sets "None", which differs in case from the initial "NONE".
		currentAcquired= "None";
	}
	
	/**
	 * removes the current thread from the acquire list, makes its request the
	 * current acquired one and updates the requester's module statistics
	 * @param requester the request name
	 */
	public synchronized void reportAcquireLockRequest(String requester, long permits, long startTime, long endTime,
			boolean isAcquireLockFailed)
	{
		// Thread name and request name might not be equal
		String value = acquires.remove(Thread.currentThread());
		// Happens when the acquire was not first reported through reportRequestedAcquireLock on
		// this same thread.
		if ( value == null ) 
		{
			currentAcquired = lastAcquired = "Thread wasn't found in acquires list. Thread:" +
						Thread.currentThread().getName() ;			
			FocalController.rLogger.log(LogServices.WARNING, "3555050", 
					new Object[]{ Thread.currentThread().getName()} );
		}
		else
		{
			lastAcquired = value;
			currentAcquired = value;
		}
		lastAqcuireListChange = endTime; // Wrong when there was a few lockers fail to acquire the semaphore, and than waiting, but the one that acquired the 
		// semaphore does not finishing the work on it. For example, if it is from module A and will take 10 mins, and the second is from module B, he will wait more than 3 min.
		// - it is OK, it should alert us
		
		LockerModuleStatistic module = modulesStatistics.get(requester);
		if ( module == null)
		{
			module = new LockerModuleStatistic(requester);
			modulesStatistics.put(requester, module);
			if (FocalController.rLogger.finerActive())
				FocalController.rLogger.finer("3570044: New module was entered to locker module statistics: " +
						requester);
		}
		module.setStatistics(permits, startTime, endTime, isAcquireLockFailed);
	}

	/**
	 * 
	 * @param messages
	 */
	public synchronized void getIVPStatistics(ArrayList<IVPMessage> messages)
	{
		// SemaphoreStatistics
		Properties properties = new Properties();
		properties.setProperty("Last acquired", lastAcquired);
		properties.setProperty("Current acquired", currentAcquired);
		properties.setProperty("Number of attempts to acquire", ""+counter);
		IVPMessage ivp = new IVPInfoMessage(
				"com.sydalia.pulse.pulsefocal.control.semaphore.semaphoreStatistics","HD",
				"Statistics of SemaphoreWrapper data - information about the HD Semaphore.", 
				"DEFAULT_OBJECT_TYPE",
				properties);
		messages.add(ivp);
		
		// modulesStatistics
		boolean internal_error = false;
		for (Iterator moduleIt = modulesStatistics.values().iterator(); moduleIt.hasNext(); )
		{
			LockerModuleStatistic module = (LockerModuleStatistic)moduleIt.next();
			Properties prop = new Properties();
			prop.setProperty("Module name",module.getModuleName());
			prop.setProperty("Attempts while busy", ""+module.getBusyPermits());
			prop.setProperty("Attempts while free", ""+module.getFreePermits());
			prop.setProperty("Number of attempts to acquire", ""+module.getAcquiredLockCounter());
			prop.setProperty("Number of failed attempts", ""+module.getAcquireLockFailCounter());
			prop.setProperty("Total Wait Time", ""+module.getTotalWaitTime() + " ms");
			prop.setProperty("Max Wait Time", ""+module.getMaxWaitTime() + " ms");
			prop.setProperty("Average Wait Time", ""+module.getAvarageTime()+ " ms");
			// The flag is recomputed for each module, so each message reflects only that module's
			// failures.
			internal_error = module.getAcquireLockFailCounter() >0;
			IVPMessage ivpM = new IVPInfoMessage(
					"com.sydalia.pulse.pulsefocal.control.semaphore.module", module.getModuleName(), 
					"Statistics of the module " + module.getModuleName() + " using Semaphore. If at least one time " +
					"the acquiring of the semaphore failed, an internal error would appear.", 
					"DEFAULT_OBJECT_TYPE", 
					prop,
					internal_error);
			messages.add(ivpM);
		}
		
		// acquires
		Properties proper = new Properties();
		internal_error = false;
		int countName = 0;
		for (Iterator acquireIt = acquires.values().iterator(); acquireIt.hasNext(); )
		{
			String acq = (String)acquireIt.next();
			countName++;
			proper.setProperty("Acquire name " + countName, acq);
		}
		// Flags an internal error when threads are still waiting and the acquire list has not
		// changed for more than 3 minutes (180000 ms).
		if (Util.getCurrentTime() - lastAqcuireListChange > NORMAL_WAIT_TIME && acquires.size() > 0)
			internal_error = true;
		IVPMessage ivpMsg = new IVPInfoMessage(
				"com.sydalia.pulse.pulsefocal.control.semaphore.acquires", "_none_",
				"Statistics of the acquires. If the last Acquired waited more than 3 minutes and there are still waiting modules - an Internal error would be raised.", 
				"DEFAULT_OBJECT_TYPE", 
				proper,
				internal_error);
		messages.add(ivpMsg);
	}

}
