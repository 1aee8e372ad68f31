package com.sydalia.infra.agents.core.tasks;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The wait of the agents' status poll for one server's task.
 */
public class ServerAgentsTest
{
	/**
	 * The waiter has read the flag and waits for the lock while the task ends and notifies: it
	 * must still return.
	 */
	@Test(timeout = 20000)
	public void theWaiterReturnsWhenTheTaskEndsBeforeItWaits() throws Exception
	{
		ServerAgents task = new ServerAgents(null);
		Thread waiter = new Thread(() -> {
			try
			{
				task.waitUntilCompleted(false);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		synchronized (task)
		{
			waiter.start();
			while (waiter.getState() != Thread.State.BLOCKED)
				Thread.sleep(10);
			// the task fails on its missing server, sets its flag and notifies, all before the
			// waiter gets the lock
			task.run();
		}
		waiter.join(5000);
		boolean stillWaiting = waiter.isAlive();
		if (stillWaiting)
			synchronized (task)
			{
				task.notifyAll();
			}
		assertFalse("the waiter still waits after the task ended", stillWaiting);
	}
}
