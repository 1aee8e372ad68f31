/*
 * Destroys expired sessions when run, logging any exception as a warning instead of throwing.
 */
package com.sydalia.shared.util.session;

public class DestroySessionsTask implements Runnable 
{


	public DestroySessionsTask() 
	{
		
	}
	
	public void run()
	{
		try 
		{
			SessionManager.destroyExpired();
		}
		catch(Exception e)
		{
			SessionLogger.getLogger().warning("1000018",e);
		}
	}
	
	
	
}
