/*
 * Starts a long-running service. It reads command-line flags, loads an XML configuration, and sets
 * up logging and an optional scheduler. It then builds one TaskRunner thread for each "task" entry
 * and starts them all. The main thread then blocks: in debug mode it waits for ENTER; otherwise it
 * polls the runners and shuts down once one has died. Every path to shutdown, whether from that
 * poll, from ENTER or from a JVM shutdown hook, goes through the static shutdown method. That
 * method reaches the instance through mainInstance, asks each runner to stop, then interrupts and
 * joins them.
 */
package com.sydalia.api.sharedutil.service;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.agents.JvmUtil;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.scheduler.SchedulerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class Main{

  protected static final String FILE_PREFIX = "-F";
  protected static final String DEBUG_PREFIX = "-D";
  protected static final String STAY_UP_PREFIX = "-U";
  protected static final String MAIN_NAME = "Main";

 	protected static final String KEY_TASK = "task";
 	protected static final String KEY_LOGGING = "logging";
	protected static final String KEY_NAME = "name";
	protected static final String GRACEFUL_SHUTDOWN_TIMEOUT = "graceful-shutdown-timeout";

	protected String confFile;
	protected ArrayList<TaskRunner> threadList;
	/**
	 * Set true only by waitToBeKilled and cleared by shutdownTasks; volatile because the shutdown
	 * hook thread reads it.
	 */
	protected volatile boolean running;

	protected long gracefulShutdownTimeout;
	protected boolean debug;
	protected boolean stayUp = false;

	/**
	 * The static shutdown method reaches instance state only through this field, so it must be set
	 * before start runs.
	 */
	protected static Main mainInstance;


	public static void main(String[] args)
	{
		mainInstance = new Main();
		mainInstance.start(args);

		// Reached in debug mode only when start returned early, since a debug-mode shutdown
		// already exits inside shutdown.
		if (mainInstance.debug)
		{
			System.exit(0);
		}
	}

	protected void start(String[] args)
	{	
		// A failure while updating registry loggers is ignored, so startup continues.
		try { 
				LogService.updateRegistryLoggers(); 
		} catch ( Exception e ) {  }
			

		// A default setup, so logging works before the configuration is read; it is redone with
		// the logging section below.
		Logger.init();

		setParams(args);
		if (!verifier())
			return;

		Conf conf = null;
		Conf loggerConf = null;

		try
		{
			// Any failure while loading the file or the logging section returns before any task is
			// created.
			conf = ConfFactory.createXMLConf(confFile);

			String outputFile = conf.getString("output-file", null);
			if (outputFile != null) {
				ProductJavaLog.setOutLogPath(outputFile);
			}
			loggerConf = conf.getConf(KEY_LOGGING);
			Logger.init(loggerConf);
		}
		catch(Exception ex)
		{
			System.err.println("Fatal error has occurred. Program will exit !!");
			ex.printStackTrace();
			return;
		}

		String jvmStartAnnounce = conf.getString("jvm-start-announce","Process has started.");
		JvmUtil.announceJVMUp(jvmStartAnnounce);
		Logger.trace(Logger.CONFIG,jvmStartAnnounce + " started successfully. " + "(Locale: " + Locale.getDefault() + ").");
		// A missing key gives 0; the value is passed as milliseconds to Thread.join in
		// waitToThreads.
		gracefulShutdownTimeout = conf.getLong(GRACEFUL_SHUTDOWN_TIMEOUT, 0);
		String schedulerProductCode = conf.getString("scheduler-product-code", null);
		if(schedulerProductCode != null){
			SchedulerManager.startScheduler(schedulerProductCode);
		}
		// These logger values label the thread group that every task thread is created in.
		String context = loggerConf.getString("context");
		String productCode = loggerConf.getString("product-code");
		String installationCode = loggerConf.getString("installation-code");
		String instanceName = loggerConf.getString("instance-name", null);
		String technologyCode = loggerConf.getString("technology-code");


		ThreadGroup threadGroup = new LogThreadGroupExtension( context,  productCode,  installationCode,  instanceName == "" ? null : instanceName,  technologyCode);
		initTasks(conf, threadGroup);
		startTasks();

		if (debug)
		{
			waitToBeKilledDebug();
		}
		else
		{
			waitToBeKilled();
		}
	}

  protected void waitToBeKilledDebug()
  {
		System.out.println("Service is running in a debug mode,\npress ENTER to shutdown service properly.");
		int key = 0;
		// Reads bytes until a line feed (10), that is until ENTER; read errors are ignored and
		// reading continues.
		while (key != 10)
		{
	  		try { key = System.in.read(); } catch (Exception ex) { }
		}
		// debug is set on this path, so shutdown ends with System.exit; running stayed false, so
		// the shutdown hook then does nothing.
		shutdown();
  }

  /**
   * Polls every 500 ms while running. Unless -U was given, the first runner found dead triggers
   * shutdown and then System.exit(0), so one finished task stops the whole service. With -U the
   * loop ends only when shutdownTasks clears running.
   */
  protected void waitToBeKilled()
  {
	  boolean debug_shutdown = false;
      running = true;

	  while (running)
	  {
	  	try
	  	{
	  		Thread.sleep(500);
			if (!stayUp)
			{
				try
				{
					// running is rechecked for each runner, so the scan stops as soon as a
					// shutdown from the hook has begun.
					for (int i = 0; running && (i < threadList.size()); i++)
					{
						TaskRunner runner = threadList.get(i);
						if (!runner.isAlive())
						{
							//Some thread was terminated
								shutdown();
                				System.exit(0);
						}
					}
				}
				catch (IndexOutOfBoundsException ex)
				{
					// A thread may terminate while searching for dead threads
				}
			}

	    	if (debug_shutdown) { shutdown(); }
	    }
	    catch (InterruptedException ex)	{ }
	  }
  }

  protected void initTasks(Conf conf, ThreadGroup threadGroup)
  {
  	this.threadList = new ArrayList<TaskRunner>();

	Conf taskConf = null;
	TaskRunner taskRunner = null;
	String name = null;

	Iterator<Conf> taskConfs = conf.getConfs(KEY_TASK );
	while (taskConfs.hasNext())
	{
		taskConf = taskConfs.next();

		// A task without a name gets the name of the thread calling start, so several unnamed
		// tasks share that name.
		name = taskConf.getString(KEY_NAME , Thread.currentThread().getName());

		taskRunner = new TaskRunner(threadGroup, taskConf, name );

		this.threadList.add(taskRunner);
	}
	// The hook acts only while running is true: not before waitToBeKilled sets it, and not after
	// shutdownTasks clears it. Because of this it does not run shutdown a second time.
	setShutdownHook();
  }

  protected void setShutdownHook()
  {
  	try
  	{
  		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
  		{
    			public void run()
    			{
					if (Main.this.running)
					{
						Logger.trace(Logger.FINE, "Shutdown hook activated");
    	  					Main.shutdown();
    	  				}
    			}
    		}));
  	}
  	catch (Throwable tt) { }
  }

  protected void startTasks()
  {
  	int size = this.threadList.size();
  	TaskRunner runner = null;
  	for (int i = 0; i < size; i++)
  	{
    		runner = this.threadList.get(i);
    		runner.start();
  	}
  }

   /**
    * Strips the two-character flag, so "-Fservice.xml" becomes "service.xml".
    */
   protected String cutParam(String param)
   {
		return param.substring(2);
   }

   /**
    * Flags are matched by prefix only, so "-Dx" also turns on debug. A later -F overrides an
    * earlier one, and unknown arguments are ignored.
    */
   protected void setParams(String[] args)
   {
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].startsWith(FILE_PREFIX))
			{
				this.confFile = cutParam(args[i]);
			}
			if (args[i].startsWith(DEBUG_PREFIX))
			{
				this.debug = true;
			}
			if (args[i].startsWith(STAY_UP_PREFIX))
			{
				this.stayUp = true;
			}
		}
   }

   /**
    * On false, start returns before any configuration is read or any task is created.
    */
   protected boolean verifier()
   {
	if (this.confFile == null)
	{
		System.err.println("Fatal Error: Configuration file was not set. program will exit !!");
		return false;
	}
	File tempConf = new File(this.confFile);
	if (!tempConf.exists())
	{
	  System.err.println("Configuration file: " + tempConf.getAbsolutePath() + " was not found. program will exit.");
	  return false;
	}
	return true;
   }

	/**
	 * A false result from shutdownTasks exits at once. Otherwise the JVM keeps running unless
	 * debug is set, and the caller decides whether to exit.
	 */
	public static void shutdown()
	{
		final String shutdownMesssage = "Shutting down service....";
		System.out.println(shutdownMesssage);
		Logger.trace(Logger.CONFIG,shutdownMesssage);
		boolean shutdownSuccess = false;
		shutdownSuccess = mainInstance.shutdownTasks();

		if(shutdownSuccess)
		{
			Logger.fine("Graceful shutdown completed.");
		}
		else
		{
			Logger.trace(Logger.CONFIG, "Graceful shutdown failed. Acting on force shutdown.");
			System.exit(0);
		}

		if (mainInstance.debug)
		{
		  	System.exit(0);
		}
	}

	protected boolean shutdownTasks()
	{
		// Cleared first, so the polling loop in waitToBeKilled ends and the shutdown hook does
		// nothing.
		this.running = false;
		TaskRunner runner = null;
		boolean shutdownSuccess = false;

		for(Iterator<TaskRunner> it = this.threadList.iterator(); it.hasNext();)
		{
			runner = it.next();
			try
			{
  				runner.shutdown();
			}
			catch(Exception ex)
			{
				Logger.warning("9010012",runner.getName(),ex);
				// A runner whose shutdown throws is dropped from the list, so waitToThreads
				// neither interrupts nor joins it.
				runner = null;
				it.remove();
			}
		}
		shutdownSuccess = this.waitToThreads();
		return shutdownSuccess;
	}

	/**
	 * Each thread is interrupted and joined once, up to the timeout. A timeout of 0 means join waits
	 * forever. The list is emptied from the front.
	 */
	protected boolean waitToThreads()
	{
		TaskRunner runner = null;
		String name = null;
		boolean shutdownSuccess = true;
		// The size is fixed before the loop and each pass removes the head, so i + 1 is the
		// runner's position in the list as it stood after failed runners were dropped.
		int size = this.threadList.size();
		for (int i = 0; i < size; i++)
		{
  			runner = this.threadList.remove(0);
  			if ((runner != null) && runner.isAlive())
  			{
  				try
  				{
  					name = runner.getName();
    			  	runner.interrupt();
    			  	runner.join(this.gracefulShutdownTimeout);
    			  	if (runner.isAlive())
    			  	{
    			  		Logger.trace(Logger.WARNING,"Task number " + (i + 1) + ", " + name + " did not stop within the graceful shutdown timeout.");
    			  	}
    			  }
    			  catch (InterruptedException ex)
    			  {
    			  	// Only an interrupt of the thread doing the join marks the shutdown as failed;
    			  	// a runner still alive after the timeout does not.
    			  	shutdownSuccess = false;
    			  	Logger.trace(Logger.WARNING,"Task number " + (i + 1) + ", " + name + " shutdown failed.");
    			  }
  		}
  		Logger.trace(Logger.FINE,"Task number " + (i + 1) + ", " + name + " was shutdown successfully.");
		}
		this.threadList.clear();
		return shutdownSuccess;
	}
}
