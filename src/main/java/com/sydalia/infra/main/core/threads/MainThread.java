/*
 * Tracks two separate ideas of "main". One is a per-thread flag that callers set and test. The
 * other is whether this JVM is the main one, which is decided by comparing the registry host and
 * port with this server's I3FP address. The verify methods turn these checks into InfraExceptions.
 */
package com.sydalia.infra.main.core.threads;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.MainLogger;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class MainThread 
{
	/**
	 * Each thread starts as not main until setMainThread changes it.
	 */
	private static ThreadLocal<Boolean> m_isMainThread = new ThreadLocal<Boolean>()
	{
		@Override
		synchronized protected Boolean initialValue()
		{
			return false;
		}
	};
	
	public static boolean isMainThread()
	{
		if (m_isMainThread.get().booleanValue())
			return true;

		return false;
	}
	
	public static void setMainThread(boolean isMain)
	{
		// The creation stack is logged only at FINEST level, which helps trace who flipped the
		// flag.
		if (MainLogger.getLogger().isLoggerLevelEnabled(Level.FINEST))
			MainLogger.getLogger().finest("set to main " + isMain, new Exception("stack"));

		m_isMainThread.set(isMain);
	}

	/**
	 * Outside I3FP this returns false. With an empty host it returns true, because with no main
	 * configured this JVM counts as main. Otherwise both host and port must match: a registry
	 * "hostA":8080 against a server "hostA":8081 gives false.
	 */
	public static boolean isMainJvm() throws PssInternalException
	{
		if (!CommunicationForI3FP.inI3FP)
			return false;
		
		MainRegistryDetails main = MainRegistryDetails.getInstance();
		SiteConfigParms parms = new SiteConfigParms();
		
		if (new EnhancedString(main.getMainHost()).isEmptyOrNull())
			return true;
		
		if (!main.getMainHost().equals(parms.getI3FPServerAddress()))
			return false;
		
		if (main.getMainPort() != parms.getI3FPServerPort())
			return false;
		
		return true;
	}
	
	// a scheduled main task runs only when the pmdb is ready and this is the main jvm
	public static boolean handleMainScheduledTask() throws PssInternalException
	{
		if (!PmdbManager.getInstance().isReady())
			return false;
		
		if (!isMainJvm())
			return false;

		// This has a side effect: a passing check also flags the calling thread as main.
		setMainThread(true);
		
		return true;
	}
	
	public static void setMainThreadBypass(Element request) throws PssInternalException
	{
		// This can only clear the flag, when the "main" attribute reads false; it never sets the
		// flag to true.
		String mainBypass = request.getAttributeValue("main");
		if (new EnhancedString(mainBypass).equalsIgnoreNull("false"))
			setMainThread(false);
	}
	
	public static void verifyMainJvm() throws PssInternalException
	{
		if (isMainJvm())
			return;
		
		InfraException e = new InfraException(null, "must be main");
		e.setErrorNumber(11721);
		throw e;
	}
	
	public static void verifyNotMainThread() throws PssInternalException
	{
		if (!isMainThread())
			return;

		throw new InfraException(null, "this must not be run as main thread");
	}
	
	public static void verifyMainThread() throws PssInternalException
	{
		if (isMainThread())
			return;

		throw new InfraException(null, "this must be run as main thread");
	}
}
