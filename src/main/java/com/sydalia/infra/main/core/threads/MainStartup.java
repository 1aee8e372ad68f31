/*
 * Starts main-server duties when this JVM turns out to be the main one. start swallows and logs
 * any failure. If the registry does not mark main as initialized, the thread is flagged as main
 * and Attach is invoked first. Only if isMainJvm then holds does startup go on: the thread is
 * flagged as main, proxy request queues are recovered, and the communication layer is marked as
 * running in main.
 */
package com.sydalia.infra.main.core.threads;

import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.infra.main.core.dispatch.ProxyRequestQueueFactory;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;

public class MainStartup 
{
	public static void start() throws PssInternalException
	{
		try 
		{
			new MainStartup().startWorker();
		}
		catch (Exception e) 
		{
			// Startup errors are logged but never propagated to the caller.
			MainLogger.getLogger().severe("1002800", e);
		}
	}
	
	private void startWorker() throws PssInternalException
	{
		if (!isStartRequired())
			return;
		
		MainThread.setMainThread(true);
		ProxyRequestQueueFactory.recover();
		CommunicationForI3FP.inMain = true;
		MainLogger.getLogger().info("1002801", "main starting", null);
	}
	
	private boolean isStartRequired() throws PssInternalException
	{
		if (!isMainInitialized())
		{
			// The flag is set before Attach runs, so that Attach executes in main-thread mode.
			MainThread.setMainThread(true);
			new Attach().invoke(false);
		}
		
		return MainThread.isMainJvm();
	}
	
	/**
	 * This returns true only when the registry host is non-empty and the initialized flag reads
	 * true. Any exception while reading counts as not initialized.
	 */
	public static boolean isMainInitialized() throws PssInternalException
	{
		String host;
		boolean initialized;
		try
		{
			host = QuickRegistry.getValue(MainRegistryDetails.REGISTRY_PATH + MainRegistryDetails.SETTING_MAIN_HOST);
			initialized = QuickRegistry.getValueBoolean(MainRegistryDetails.REGISTRY_PATH + MainRegistryDetails.SETTING_MAIN_INITIALIZED);
		}
		catch (Exception e)
		{
			MainLogger.getLogger().fine("assuming main is not initialized", e);
			return false;
		}
		
		if (new EnhancedString(host).isEmptyOrNull())
			return false;

		return initialized;
	}
}
