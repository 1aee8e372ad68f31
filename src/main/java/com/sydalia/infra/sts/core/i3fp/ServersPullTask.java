/*
 * Coordinates one round of pulls for the GENERAL queue over every known server or a named subset.
 * Construction runs a database query to build the map from server name to ServerPullTask and looks
 * up two task pools. A round sorts the tasks by recorded delay and stamps them with a shared time
 * slice start. It submits them to the server pool, waits for both pools, and then frees the
 * queue's unit connections. m_isRunning blocks overlapping rounds, while m_shutdown and m_monitor
 * let finishWork stop new rounds and wait for the current one. Subclasses change the query, queue
 * type and task factory through the protected hooks.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.StsUnit;
import com.sydalia.infra.sts.core.StsUnitsConnections;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.taskpools.PoolsSingleton;
import com.sydalia.shared.util.taskpools.TaskPoolInterface;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ServersPullTask implements Runnable{

	public final static String SHUTDOWN_WAIT_TIMEOUT_PARAMETER = "shutdown-wait-timeout";

	/**
	 * Created lazily by the synchronized getInstanceGeneral; clearCacheGeneral drops it so the
	 * next call re-runs the server query.
	 */
	private static volatile ServersPullTask m_instance;


	private TaskPoolInterface m_poolServers;
	private TaskPoolInterface m_poolUnits;

	private HashMap<String, ServerPullTask> m_servers;

	private boolean m_isRunning = false;
	private Object m_monitor = new Object();
	private Boolean m_shutdown = false;
	private long m_lastDump;

	protected ServersPullTask() throws PssInternalException{
		m_servers = getServers();
		initPoolServers();
		initUnitPool();
	}

	
	public static synchronized ServersPullTask getInstanceGeneral() throws PssInternalException {
		if (m_instance == null) {
			m_instance = new ServersPullTask();
		}
		return m_instance;
	}

	public static void clearCacheGeneral() {
		m_instance = null;
	}

	
	
	
	protected String getQueryName(){
		return "GetServersAndInstances";
	}

	public StsQueueType getQueueType(){
		return StsQueueType.GENERAL;
	}
	
	
	protected ServerPullTask getNewServer(String serverName) throws PssInternalException {
		return new ServerPullTask(serverName,"IN_SERVERS",this);
	}
	
	
	public void run() {
		try {
			doWork(null);
		} catch (Throwable e) {
			StsLogger.getLoader().log(Level.WARNING, "1001312", e);
		}
	}

	


	/**
	 * A null list means every server from the query is pulled.
	 */
	private void doWork(LinkedList<String> serverNames) throws PssInternalException {

		StsLogger.getLoader().fine("pull starting on "+getQueueType());

		if(m_shutdown){
			StsLogger.getLoader().fine(getQueueType() + " in shutdown");
			return;
		}

		// A second round requested while one is in progress throws rather than waiting.
		if(m_isRunning){
			throw new InfraException(null, "servers pull cannot be start twice in parallel");
		}

		m_isRunning = true;
		try{
			startThreads(serverNames);
			// Waits for the server pool before the unit pool, and connections are freed only after
			// both are finished.
			m_poolServers.waitUntilAllComplete(false);
			m_poolUnits.waitUntilAllComplete(false);
			StsUnitsConnections.getInstance(getQueueType()).freeAllConnections();
		}finally{
			// Clears the flag and wakes any finishWork waiter even when the round failed.
			m_isRunning = false;
			synchronized (m_monitor) {
				m_monitor.notifyAll();
			}
		}

	}

	public void pullFromServers(LinkedList<String> serverNames) throws PssInternalException {
		doWork(serverNames);
	}



	private synchronized void initUnitPool() throws PssInternalException {
		m_poolUnits = PoolsSingleton.getInstance().getPool(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),"sts-general-unit-pull");
	}

	private synchronized void initPoolServers() throws PssInternalException {
		m_poolServers = PoolsSingleton.getInstance().getPool(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), "sts-servers-pull");
		m_lastDump = System.currentTimeMillis();
	}

	

	private void startThreads(LinkedList<String> serversNames) throws PssInternalException {
		
		ArrayList<ServerPullTask> sortedServers = getSortedServers(serversNames);
		
		dumpServersDelay(sortedServers);
		
		// Every task in the round gets the same slice start, so each one's sleep is measured from
		// a single point.
		long startedTime = StsUnit.getCurrentTimeSlice();
		
		for (ServerPullTask server : sortedServers) {
			server.setStartedTime(startedTime);
			m_poolServers.addTask(server);
		}

	}


	private ArrayList<ServerPullTask> getSortedServers(LinkedList<String> serversNames) throws PssInternalException {
		ArrayList<ServerPullTask> sortedServers;
		if(serversNames == null){
			sortedServers = new ArrayList<ServerPullTask>(m_servers.values());
		}
		else{
			sortedServers = new ArrayList<ServerPullTask>();
			for (String name : serversNames) {
				ServerPullTask server = m_servers.get(name);
				// An unknown name aborts the whole round before any task is queued.
				if(server == null){
					throw new InfraException(null, "server "+name+" not found");
				}
				sortedServers.add(server);
			}
		}
		Collections.sort(sortedServers);

		if(StsLogger.getLoader().isLoggerLevelEnabled(Level.FINE)){
			StsLogger.getLoader().fine("loading from servers " + new EnhancedList<ServerPullTask>(sortedServers).toNiceString());
		}


		return sortedServers;
	}


	private void dumpServersDelay(List<ServerPullTask> sortedServers) throws PssInternalException {
		// Throttles the log. Example: with a setting of 60000 and the last dump 30000 ms ago,
		// nothing is written. m_lastDump is set when the pools are initialized, so the first dump
		// waits a full interval.
		if (System.currentTimeMillis() - m_lastDump < StsRegistrySettings.getInstance().getSettingInt("wait-between-dump-servers-delays")) {
			return;
		}
		
		m_lastDump = System.currentTimeMillis();
		
		StringBuilder msg = new StringBuilder();
		for (ServerPullTask server : sortedServers) {
			msg.append("\n" + server.getDescription());
		}
		
		StsLogger.getDelay().config("1000037", "servers delay", new Object[] { getQueueType(), msg.toString() });
	}
	
	
	protected HashMap<String, ServerPullTask> getServers() throws PssInternalException {
		
		HashMap<String, ServerPullTask> servers = new HashMap<String, ServerPullTask>();
		StsLogger.getLoader().finest("running get servers query " + getQueryName());
		I3DbResultSetQuery query = new I3DbResultSetQuery(getQueryName(), "in_sts.xml");
		try {
			HashMap<String, String> row;
			// Each row is one server and instance pair; rows for the same server add instances to
			// a single task. A non-numeric INSTANCE_ID makes parseInt throw, and the query is
			// still freed in the finally block.
			while ((row = query.getNext()) != null) {
				final String serverName = row.get("SERVER_NAME");
				final String instanceId = row.get("INSTANCE_ID");

				ServerPullTask server = servers.get(serverName);
				if (server == null) {
					server = getNewServer(serverName);
					servers.put(serverName, server);
				}

				server.addInstance(Integer.parseInt(instanceId));
			}
		} finally {
			query.free();
		}
		return servers;
	}




	public void finishWork() {

		StsLogger.getLoader().fine("shutdown on "+getQueueType());

		// Set before the running check so any later round returns at once, even when none is
		// running now.
		m_shutdown = true;

		if(!m_isRunning){
			return;
		}

		synchronized (m_monitor) {
			try {
				// Waits at most the shutdown-wait-timeout setting; an interrupt ends the wait
				// silently.
				m_monitor.wait(StsRegistrySettings.getInstance().getSettingLong(SHUTDOWN_WAIT_TIMEOUT_PARAMETER));
			} catch (InterruptedException e) {
			}catch (Exception e) {
				StsLogger.getLoader().log(Level.WARNING, "1001316", "failed waiting for threads", null, e);
			}
		}

	}


	public void restartPull() {
		// Clears the flag set by finishWork so rounds can start again.
		m_shutdown = false;
	}


	public TaskPoolInterface getPoolUnits() {
		return m_poolUnits;
	}

	public int getMaxQueueSize() throws PssInternalException {
		return StsRegistrySettings.getInstance().getSettingInt("max-general-units-queue-size");
	}

	
	public long getMaxDelay() throws PssInternalException {
		// This caps each server's pre-start sleep in ServerPullTask.sleepBeforeStart.
		return StsRegistrySettings.getInstance().getSettingLong("max-delay");
	}
	
	
	public void printServersAndInstances(PrintStream out) {
		out.println(getClass().getSimpleName() + " servers:");

		for (ServerPullTask server : m_servers.values()) {
			server.print(out);
		}
	}



	

}
