/*
 * Runnable that queues event uploads for every server through UploadManager, logging any failure
 * as a warning.
 */
package com.sydalia.infra.eventviewer;

public class EventsHarvester implements Runnable
{

	@Override
	public void run()
	{
		try
		{

			/* Update the directory */
			UploadManager manager = new UploadManager();
			manager.loadAll();

		}
		catch (Exception e)
		{
			EventsLogger.getLogger().warning("-1", e);
		}
	}

}
