/*
 * Measures and applies the clock offsets of all servers as a main scheduled task. runInMain reads
 * the loop count, delay, pool size and bounds from the registry. It builds a ServerTimeDetails for
 * each server where the controller allows CommonTime. In every loop it runs one
 * ServerSynchronizerTask per server in a pool of m_poolSize threads, then sleeps m_loopsDelay.
 * After the loops it waits until the clock is well clear of an m_bounds boundary, has each server
 * write its result, and logs the combined fragments to the diff history logger.
 */
package com.sydalia.infra.time.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.taskpools.RunnableListRunAndCheck;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

import java.util.HashSet;

public class ServersSynchronizerTask implements Runnable {
	private HashSet<ServerTimeDetails> m_servers = new HashSet<ServerTimeDetails>();
	private int m_loopsAmount;
	private int m_loopsDelay;
	private int m_poolSize;
	private long m_bounds;
	private long m_boundsSpace;

	public void run() {

		try
		{
			if (!MainThread.handleMainScheduledTask()) 
				return;
			runInMain();
				
		}
		catch (Exception e)
		{
			CommonTimeLogger.logWarning( 1001001, e.getMessage(), e, null );
		}
	}
	
	public void runInMain() throws PssInternalException 
	{
		init();
		getServers();
		// Each server gets m_loopsAmount samples; with zero loops no server is marked done, and
		// only an empty summary is logged.
		for (int time=0;time < m_loopsAmount; time++) {
			sendRequestsToServers();
			EnhancedTime.sleep(m_loopsDelay);
		}
		updateResults();			
	}

	private void init() throws PssInternalException
	{
		String path = "/registry/products/infrastructure/clock/settings/";
		m_loopsAmount = QuickRegistry.getValueInt(path + "loops-amount");
		m_loopsDelay = QuickRegistry.getValueInt(path + "delay-between-loops");
		m_poolSize = QuickRegistry.getValueInt(path + "pool-size");
		m_bounds = QuickRegistry.getValueLong(path + "bounds-for-update");
		m_boundsSpace = QuickRegistry.getValueLong(path + "bounds-space");
		
	}

	private void getServers() throws PssInternalException
	{
		DbServer mainServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		for ( DbServer dbServer : DbServers.loadAll(true, false) ) 
		{
			if (isServerOk(dbServer.getId()))
				m_servers.add(new ServerTimeDetails(dbServer, mainServer));
		}
		
	}
	
	/**
	 * Also used by ServerTZSync to decide which servers to visit.
	 */
	public static boolean isServerOk( int serverId ) throws PssInternalException
	{
		TaskParameters taskParameters = new TaskParameters();
		taskParameters.addServer(serverId);
		return Controller.getInstance().canRun( "CommonTime", taskParameters );
	}

	private void updateResults() throws PssInternalException
	{
		waitUntilBoundsSpace();
		String allMessage = "";
		for (ServerTimeDetails server : m_servers) {
			// Fragments are concatenated as "name diff~" entries, one per server that had a
			// successful sample.
			allMessage += server.updateResults();
		}
		CommonTimeLogger.getLoggerDiff().log( Level.CONFIG, "1001003", 
				allMessage, new Object[] {allMessage});
	}

	// waits until the current time is at least m_boundsSpace away from both neighbouring bounds
	private void waitUntilBoundsSpace() throws PssInternalException
	{
		// For example, with bounds 60000 and space 5000, now=121000 is 1000 past a bound, so it
		// sleeps 4000 and checks again. At now=178000 only 2000 remain before the next bound, so
		// it sleeps 7000, landing 5000 past that bound.
		while (true)
		{
			long now = I3Time.getTime();
		    long lastBound = (now/m_bounds ) * m_bounds;
		    long nextBound = lastBound + m_bounds;
		    long space = now - lastBound;
		    if (space < m_boundsSpace) 
		    	EnhancedTime.sleep(m_boundsSpace - space);
		    else 
		    {
		    	space = nextBound - now;
		    	if (space >= m_boundsSpace)
		    		break;
		    	EnhancedTime.sleep(m_boundsSpace + space);
		    }
		}
	}

	private void sendRequestsToServers() throws PssInternalException
	{
		// A new pool is built for each loop, with one task per server.
		RunnableListRunAndCheck pool = new RunnableListRunAndCheck(m_poolSize);
		for (ServerTimeDetails server : m_servers) {
			ServerSynchronizerTask task = new ServerSynchronizerTask(server);
			pool.addItem(task);
		}
		pool.run(true, true);
		
	}

}
