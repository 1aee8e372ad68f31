/*
 * Runs one configured ServiceTask on its own thread inside the given thread group: run creates the
 * task through init, then runs it and logs anything it throws. shutdown clears running and
 * forwards the call to the task, which also ends the retry loop in init.
 */
package com.sydalia.api.sharedutil.service;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.HashMap;

public class TaskRunner extends Thread{

  private ServiceTask task = null;
  private Conf taskConf;
  protected volatile boolean running = true;

  public TaskRunner(ThreadGroup group, Conf theTaskConf, String name)
  {
	super(group, name);
	this.taskConf = theTaskConf;
	Logger.trace(Logger.FINE,"Task was constructed successfully :" + name);
  }

  public void run()
  {
	if (!init())
	{
		return;
	}
	
	if (!running) { return; }

	try
	{
		Logger.trace(Logger.FINE,"Starting task :" + Thread.currentThread().getName());
		this.task.run();
	}
	catch (Throwable t)
	{
		Logger.severe("9010003",new Object[] {Thread.currentThread().getName(),t},new Object[] {t});
	}
  }

  /**
   * Retries creation every two minutes until it succeeds or running is cleared; an interrupt, as
   * sent by Main.waitToThreads, cuts the sleep short. It returns true on every path, so run relies
   * on the running check instead.
   */
  public boolean init()
  {
	boolean initSuccess = false;
	do
	{
		try
		{
			this.taskConf.setContext(new HashMap<>());
			this.task = (ServiceTask)InstanceFactory.newInstance(taskConf);
			initSuccess = true;
		}
		catch (Exception ex)
		{
			Logger.severe("9010004",new Object[] {Thread.currentThread().getName(),ex},new Object[] {ex});
			//In case of error, sleep for 2 minutes before trying again
			try { Thread.sleep(2 * 60 * 1000); } catch (InterruptedException iex) { }
		}
	}
	while (running && !initSuccess);
	this.taskConf = null;
	Logger.trace(Logger.FINE,"Task was initialized successfully :" + Thread.currentThread().getName());
	return true;
  }

  public void shutdown() throws Exception
  {
    	this.running = false;
    	if (this.task != null)	{ this.task.shutdown(); }
  }
}
