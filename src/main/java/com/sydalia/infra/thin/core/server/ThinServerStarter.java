package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.ThinKeysCreator;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Starts the thin server on its own thread so callers are not blocked by key creation.
 */
public class ThinServerStarter implements Runnable
{
	public	static void start() throws PssInternalException
	{
		if(ThinServerListener.isRequired() == false)
			return;
		
		new Thread(new ThinServerStarter()).start();
	}
	
	public void run()
	{
		try
		{
			doWork();
		} catch (PssInternalException e)
		{
			ThinServerLogger.getLogger().severe("1000046", e);
		}
	}

	/**
	 * The flag is restored in finally even if key creation or startup throws.
	 */
	private	void doWork() throws PssInternalException
	{
		// keys are created outside main-thread mode, the listener is started in it; the original mode is restored at the end.
		boolean isMain = MainThread.isMainThread();
		try
		{
			MainThread.setMainThread(false); 
			new ThinKeysCreator().createServerIfRequired();
			MainThread.setMainThread(true);
			ThinServerListener.start();
		}finally
		{
			MainThread.setMainThread(isMain);
		}
	}
}
