/*
 * Pulls data from one remote server for one queue type and hands the response stream to
 * StsUnits.load along with a delete manager and the server's instance ids. A static map shared by
 * all tasks holds each server's delay, keyed by server name plus queue code. The delay is seeded
 * at zero when a task is built and replaced after each load that reports one. ServersPullTask
 * sorts tasks by that delay and stamps a common slice start with setStartedTime before queuing
 * them. run then registers the server, sleeps the remaining delay, pulls and loads the data, and
 * deregisters.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.StsUnits;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.infra.sts.core.i3fp.loader.StsLoaderSmartlink;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.sts.StsLogger;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.jdom.Element;

public class ServerPullTask implements Runnable, Comparable<ServerPullTask>{

	protected String m_serverName;
	protected HashSet<Integer> m_instances;
	protected String m_deleteManagerSubFolder;
	private long m_sliceStartTime;
	private ServersPullTask m_serversPullTask;
	/**
	 * Static, so all tasks and subclasses for the same key share one entry; a value is the delay
	 * returned by the last load plus the "add-to-last-delay" setting.
	 */
	private static volatile Map<String, Long> m_serversDelay = Collections.synchronizedMap(new HashMap<String,Long>());

	
	public ServerPullTask(String serverName, String deleteManagerSubFolder,ServersPullTask serversPullTask) throws PssInternalException {
		
		if(serverName == null){
			throw new InfraException(null, "server must not be null");
		}
		
		m_serverName = serverName;
		m_instances = new HashSet<Integer>();
		m_deleteManagerSubFolder = deleteManagerSubFolder;
		m_serversPullTask = serversPullTask;
		
		// Seeds zero only when no entry exists yet, so a rebuilt task keeps the earlier delay;
		// compareTo and sleepBeforeStart unbox this value and depend on it being non-null.
		if(getServerDelay() == null){
			setDelayByServer(getServerKey(),0L);
		}
	}

	
	public Long getServerDelay() {
		return getDelayByServer(getServerKey());
	}
	
	public static Long getDelayByServer(String serverName) {
		return m_serversDelay.get(serverName);
	}

	
	private static void setDelayByServer(String serverName,long delay) {
		StsLogger.getLoader().fine("updating server " + serverName + " delay to " + delay );
		m_serversDelay.put(serverName,delay);
	}

	
	public String getServerKey() {
		return getServerKey(m_serverName, m_serversPullTask.getQueueType());
	}
	
	/**
	 * The queue code keeps the same server pulled for different queue types in separate delay
	 * entries.
	 */
	public static String getServerKey(String serverName,StsQueueType queueType) {
		return  serverName+":"+queueType.getCode();
	}


	public String getDescription(){
		return m_serverName + " delay: " + getServerDelay();
	}


	public void addInstance(int instanceId) {
		m_instances.add(instanceId);
	}

	@Override
	public String toString(){
		return m_serverName;
	}

	/**
	 * Checks whether the controller allows pulling on this server.
	 * @throws PssInternalException
	 */
	private boolean isServerOk() throws PssInternalException {
		TaskParameters taskParameters = new TaskParameters();
		taskParameters.addServer(m_serverName);
		return (Controller.getInstance().canRun("StsPull", taskParameters));
	}

	/**
	 * Catches Throwable so a failure never propagates out to the pool thread; it is logged with
	 * the server name instead.
	 */
	public void run() {
		try {
			doWork();
		} catch (Throwable e) {
			StsLogger.getLoader().log(Level.WARNING, "1001313" , "error in load for server", new Object[]{m_serverName} , e);
		}
	}


	private void doWork() throws PssInternalException {
		
		if(StsLogger.getLoader().isLoggerLevelEnabled(Level.FINE)){
			StsLogger.getLoader().fine("Pulling data from server: " + m_serverName + " type: "+ m_serversPullTask.getQueueType());
		}
		
		// register returns false when the same name and queue type is already being pulled, and
		// this run then does nothing; deRegister runs only after a successful register.
		if(!CurrentPullingServers.register(getServerNameForRegistration(),m_serversPullTask.getQueueType())){
			StsLogger.getLoader().fine("quit - already running");
			return;
		}

		// The sleep happens while registered, so an overlapping attempt for the same server quits
		// instead of queuing behind it.
		sleepBeforeStart();

		try{
			doWorkRemote();
		} finally{
			CurrentPullingServers.deRegister(getServerNameForRegistration(),m_serversPullTask.getQueueType());
		}
		
	}




	private void sleepBeforeStart() throws PssInternalException {
		
		long maxDelay = m_serversPullTask.getMaxDelay();
		long currentTime = I3Time.getTime();
		// Example: a delay of 5000 with 2000 already elapsed since the slice start leaves a sleep
		// of 3000, capped by max-delay; if more than the delay has elapsed the result is negative
		// and no sleep occurs. If setStartedTime was never called, the start is 0 and elapsed time
		// is large, so there is normally no sleep.
		long delayedSoFar = currentTime - m_sliceStartTime;
		long sleep = getServerDelay() - delayedSoFar;
	
		sleep = Math.min(sleep, maxDelay);

		if(sleep < 0){
			return;
		}
		
		EnhancedTime.sleep(sleep);
	}


	private void loadAndSetDelay(InputStream inputStream,DeleteManager manager) throws PssInternalException {
		Long lastDelay = new StsUnits(m_serverName, m_serversPullTask).load(inputStream, manager, m_instances);
		// A null result leaves the previous delay in place.
		if(lastDelay != null){
			int addToDelay = StsRegistrySettings.getInstance().getSettingInt("add-to-last-delay");
			setDelayByServer(getServerKey(), lastDelay + addToDelay);
		}
	}
	
	private void reportErrorToSmartlink() throws PssInternalException {
		if(m_serversPullTask.getQueueType().equals(StsQueueType.SMARTLINK)){
			StsLoaderSmartlink.getLoader(null).reportPullError(m_serverName);
		}
	}

	public void doWorkRemote() throws PssInternalException{
		
		if(!isServerOk()){
			StsLogger.getLoader().fine("quit - server not OK");
			return;
		}
		
		// The controller check comes first, so a refused server sends no request and its delay
		// stays unchanged.
		Requestor requestor = new Requestor("in-nrt-simple","/server_n_code/"+m_serverName+"/IN");
		DeleteManager manager = DeleteManager.getServerManager(m_serverName,getSubFolderForDeleteManager());


		boolean useCompression = isCompressionNeeded();
		Element data = getRequestData(manager, useCompression);
		requestor.addRequest("pull",data);

		InputStream in = null;

		try {
			requestor.sendRequests();
			in = requestor.getResponseStream();
		} catch (PssInternalException e) {
			// For the SMARTLINK queue a send failure is also reported to the smartlink loader
			// before it is rethrown, so the load step is skipped.
			reportErrorToSmartlink();
			throw e;
		}

		// The request carried compress-data=true in this case, so the response must be inflated
		// before loading.
		if(useCompression){
			in = new InflaterInputStream(in);
		}

		loadAndSetDelay(in,manager);

	}


	private boolean isCompressionNeeded() throws PssInternalException {
		// Pulling from the local server itself is never compressed, whatever the zip setting says.
		if(new SiteConfigParms().getLocalName().equals(m_serverName)){
			return false;
		}
		
		if(!StsRegistrySettings.getInstance().isZipCommunication()){
			return false;
		}
		
		return true;
	}


	/**
	 * Children are added in this order under a root named "dummy": queue type code, the delete
	 * manager's units XML, then the compression flag. It is protected so subclasses can change the
	 * request.
	 */
	protected Element getRequestData(DeleteManager manager, boolean useCompression) throws PssInternalException {
		Element data = new Element("dummy");
		data.addContent(new Element("queue-type").setText(m_serversPullTask.getQueueType().getCode()));
		data.addContent(manager.getDeleteUnitsXml());
		data.addContent(new Element("compress-data").setText(Boolean.toString(useCompression)));
		return data;
	}



	protected String getServerNameForRegistration() {
		return m_serverName;
	}


	protected String getSubFolderForDeleteManager() {
		return m_deleteManagerSubFolder;
	}


	/**
	 * Orders by ascending delay, so ServersPullTask queues the least-delayed servers first.
	 */
	public int compareTo(ServerPullTask other) {
		return getServerDelay().compareTo(other.getServerDelay());
	}



	public void setStartedTime(long startedTime) {
		m_sliceStartTime = startedTime;
	}
	

	public void print(PrintStream out) {
		// The instance ids are copied into an EnhancedList only so toNiceString can format them.
		EnhancedList<Integer> instances = new EnhancedList<Integer>();
		instances.addAll(m_instances);
		
		out.print("server "+m_serverName + " instances " + instances.toNiceString() + "\n");
	}
}
