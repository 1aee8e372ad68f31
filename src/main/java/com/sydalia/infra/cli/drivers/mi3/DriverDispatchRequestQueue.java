package com.sydalia.infra.cli.drivers.mi3;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.main.core.dispatch.ProxyRequestQueueFactory;
import com.sydalia.infra.main.core.dispatch.ProxyRequestQueueThread;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;

/**
 * Shows the queues of requests that the main keeps for nodes it cannot reach (one queue per
 * backup file in the dispatch folder). With remove-head the first request of the given queue is
 * removed, for a request that can no longer be delivered (e.g. the node was renamed).
 */
public class DriverDispatchRequestQueue extends DriverRunThroughMainLocally
{
	public static final String QUEUE_FILE = "queue-file";
	public static final String REMOVE_HEAD = "remove-head";
	
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		super.addValidArguments();
		getArguments().addValidArgument(QUEUE_FILE);
		getArguments().addValidArgument(REMOVE_HEAD);
	}
	
	@Override
	protected void doWorkOnMainJvm() throws PssInternalException
	{
		// The queues are reachable only from the main thread.
		MainThread.setMainThread(true);
		
		String queueFile = getArguments().getArgument(QUEUE_FILE, false);
		boolean removeHead = getArguments().getArgumentAsBooleanWithDefault(REMOVE_HEAD, false);
		
		if (queueFile != null)
		{
			ProxyRequestQueueThread queue = ProxyRequestQueueFactory.getRequestQueueInstance(
				new File(ProxyRequestQueueThread.BACKUP_FOLDER_NAME, queueFile));
			if (removeHead)
			{
				queue.removeHeadMessage();
			}
			CliLogger.infoToScreen(queue.getQueueInfo());
			return;
		}
		
		if (removeHead)
		{
			throw new InfraException(null, "argument (-" + QUEUE_FILE + ") must be provided with (-" + REMOVE_HEAD + ")");
		}
		
		File[] files = new File(ProxyRequestQueueThread.BACKUP_FOLDER_NAME).listFiles();
		if ((files == null) || (files.length == 0))
		{
			CliLogger.infoToScreen("no queued requests");
			return;
		}
		
		for (File file : files)
		{
			CliLogger.infoToScreen(ProxyRequestQueueFactory.getRequestQueueInstance(file).getQueueInfo());
		}
	}
}
