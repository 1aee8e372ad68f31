/*
 * Runs the file-transfer process as its own thread, driving per-server tasks through an
 * MTSManager. startHarvest reads the registry path, communication message and cache path from the
 * producer, builds the HarvesterConfig, registers this instance's queue with MsgHandler under the
 * communication message, and starts the thread. The thread retries loading registry parameters,
 * creates the task manager with a folder-check task, and then loops: it refreshes the server
 * lists, adds, terminates or replaces the per-server tasks, and blocks on the queue until
 * MsgHandler.wakeHarvester posts the message. stopHarvester terminates the tasks and clears the
 * running flag, and harvestImmediate resamples one server's task.
 */
package com.sydalia.shared.util.harvester;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;

import com.sydalia.infra.harvester.core.HarvesterLogger;
import com.sydalia.infra.harvester.executive.FolderCheckTask;
import com.sydalia.infra.harvester.executive.HarvesterConfig;
import com.sydalia.infra.harvester.executive.HarvesterTask;
import com.sydalia.infra.harvester.executive.ServerPropertiesHierarchic;
import com.sydalia.infra.harvester.executive.ServersListMgr;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public class Harvester extends Thread
{
    private HarvesterConfig			config;
    private LinkedQueue				linkedQueue;
    private ServersListMgr			srvMgr;
    private ServersProducerInterface		m_srvListProducer;
    /**
     * Stays null until doWork has loaded the registry parameters, so a harvestImmediate call
     * before then hits a NullPointerException and is rethrown as InfraException.
     */
    private MTSManager				mts = null;
    /**
     * Checked by the main loop and by the task-replacement retry loop, and cleared by
     * stopHarvester from the caller's thread.
     */
    private boolean					isRunning = true;
    
    /**
     * Does no I/O or registration; startHarvest must be called to initialize and launch the
     * thread.
     */
    public Harvester( ServersProducerInterface srvListProducer )
    {
        srvMgr = new ServersListMgr();
        m_srvListProducer = srvListProducer;
        linkedQueue = new LinkedQueue();
    }

    /**
     * Any Throwable is logged and rethrown as InfraException, including the
     * IllegalThreadStateException a second call gets from start().
     */
    public void startHarvest() throws PssInternalException
    {
        try
        {
            HarvesterLogger.logFine( "Started initialization of file transfer process." );
            initialize();
            HarvesterLogger.logFine( "Completed initialization of file transfer process." );
            HarvesterLogger.logFine( "Starting file transfer process..." );
            start();
        }
        catch( Throwable e )
        {
            HarvesterLogger.logWarning( "1000920", null, e );
            throw new InfraException(e, "Internal file transfer process error.");
        }
    }
    
    /**
     * Null values are only logged, not rejected: they still go into HarvesterConfig, and a null
     * message names the thread "null-thread" and becomes the queue's registration key.
     */
    private void initialize() throws Exception
    {
        String registryPath = m_srvListProducer.getHarvesterI3RegistryPath();
        if( registryPath == null )
        {
        	HarvesterLogger.logWarning( "File transfer process initialization error. File transfer process registry path is null." );
        }
        
        String commMsg = m_srvListProducer.getCommMsg();
        
        if( commMsg == null )
	{
	    HarvesterLogger.logWarning( "File transfer process initialization error. File transfer process communication message is null." );
	}

        String cachePath = m_srvListProducer.getCashingPath();
        if( cachePath == null )
        {
        	HarvesterLogger.logWarning( "File transfer process initialization error. File transfer process cache path is null." );
        }
        HarvesterLogger.logFiner("Harvester's registry path: " + registryPath +
                                "\nHarvester's caching files path: " + cachePath + 
                                "\nHarvester's communication-msg/unique id: " + commMsg);
        
        config = new HarvesterConfig( registryPath, cachePath, commMsg );
        // For a message "abc" the thread is named "abc-thread".
        this.setName( commMsg + "-thread" );
        //register this harvester's queue so that it can be woken up by its message
        MsgHandler.registerMsgQueue( commMsg, linkedQueue );
    }
    
    /**
     * Any exception from doWork ends the thread after logging, including InterruptedException from
     * its sleeps and the InfraException from the queue wait.
     */
    public void run()
    {
        try
        {
            doWork();
        }
        catch( Exception e )
        {
            HarvesterLogger.logSevere( "An error occurred in the main thread of the file transfer process.", null, e );
        }
    }
    
    private void doWork() throws Exception
    {        
        // Records whether an earlier attempt failed, so that log code 1000956 appears only on a
        // success that follows a failure.
        boolean initSucceed = true;
        //retry until the registry parameters can be loaded
        while( true )
        {
            try
            {
            	//read up the harvester properties from registry
                config.loadRegistryParams();
                
    			//success after failure
    			if( !initSucceed )
    			{
    				HarvesterLogger.logConfig( "1000956", null );
    			}
            } 
            catch( Exception e )
            {
            	initSucceed = false;
            	HarvesterLogger.logWarning( "1000954", null, e );
				// 5 * 60 * 1000 = 300000 ms, so a failed load waits five minutes before the next
				// try.
				Thread.sleep( 5 * 60 * 1000 );
				continue;
            }
            
	        // A manager is created only after the registry parameters load; its thread count comes
	        // from the loaded config.
	        mts = new MTSManager( config.getMTSThreadsNum() );
	        mts.addTask( "folder-check", new FolderCheckTask( config, m_srvListProducer ) );
	        
            // Each pass handles one wake-up; the flag is tested again only after the queue wait
            // returns.
            while( isRunning )
            {
            	// Reset on every pass, so the recovery log 1000957 refers only to failures within
            	// this pass.
            	boolean srvListSucceed = true;
            	
            	//retry until the servers lists can be updated
            	while( true )
            	{
	                try
	                {
	                    // Fills the for-work, for-termination and for-update lists that the three
	                    // loops below read; a failure waits five minutes and retries.
	                    srvMgr.updateSrvLists(m_srvListProducer);
	                    
	                    //success after failure
	                    if( !srvListSucceed )
	        			{
	        				HarvesterLogger.logConfig( "1000957", null );
	        			}
	                } 
	                catch (Exception e)
	                {
	                	srvListSucceed = false;
		                HarvesterLogger.logWarning( "1000955", null, e );
		                Thread.sleep( 5 * 60 * 1000 );
		                continue;
	                }
	                
	                // A failure here is logged, and scheduling of the server tasks still goes
	                // ahead.
	                try
	                {
	                	//update the servers hash; surrounded by try/catch to protect the main flow
	                	config.setDestinationPathList( srvMgr.getCurrentSrvList() );
	                }
	                catch( Exception e )
	                {
	                	HarvesterLogger.logWarning( "1000946", null, e );
	                }
	
	                // Makes the folder-check task run again on every update event.
	                mts.resample( "folder-check" );
	                
	                //Adds a task for every server that should be worked on
	                for( int i = 0; i < srvMgr.getSrvForWorkList().size(); i++ )
	                {
	                    String srvName = srvMgr.getSrvForWorkList().get( i ).getServerName();
	                    int retriesNum = srvMgr.getSrvForWorkList().get( i ).getRetriesNum();
	                    List<HarvestProperties> propertiesList = srvMgr.getSrvForWorkList().get( i ).getPropertiesList();
	                    // The task is keyed by server name, which is the same key that terminate
	                    // and harvestImmediate use.
	                    mts.addTask( srvName, new HarvesterTask( config, srvName, retriesNum, propertiesList ) );
	                    HarvesterLogger.logFine("Add task for server: " + srvName);
	                }
	        	    	
	                //Handles non-active servers where the dedicated thread should be terminated 
	                for( int i = 0; i < srvMgr.getSrvForTerminationList().size(); i++ )
	                {
	                    String srvName = srvMgr.getSrvForTerminationList().get( i ).getServerName();
	                    // Termination of the task is requested by server name.
	                    mts.terminate( srvName );
	                    HarvesterLogger.logFine("Terminate task for server: " + srvName);
	                }
	                
	                //Handles servers whose properties have been changed: the task is terminated and
	                //re-added, retrying every 5 seconds until it is added or the harvester stops
	                for( int i = 0; i < srvMgr.getSrvForUpdateList().size(); i++ )
	                {
	                    String srvName = srvMgr.getSrvForUpdateList().get( i ).getServerName();
	                    int retriesNum = srvMgr.getSrvForUpdateList().get( i ).getRetriesNum();
	                    List<HarvestProperties> propertiesList = srvMgr.getSrvForUpdateList().get( i ).getPropertiesList();
	        
	                    // The old task may not be gone yet, so adding it again can throw; retries
	                    // every 5 seconds until the add succeeds or the harvester is stopped.
	                    mts.terminate( srvName );
	                    
	        	        // Sleeps 5000 ms before every attempt, so even a first-time success waits
	        	        // 5 s; the loop gives up without re-adding once isRunning is false.
	        	        while( isRunning )
	        	        {
	        	        	try
	        	        	{
	        	        		sleep(5000);
	        	                mts.addTask( srvName, new HarvesterTask( config, srvName, retriesNum, propertiesList ) );
	        	        	}
	        	            catch( Exception e )
	        	            {
	        	            	//the previous task has not been terminated yet
	        	            	HarvesterLogger.logFine("The task is waiting to be updated for server: " + srvName);
	        	            	// An interrupted sleep also lands in this catch, so interruption
	        	            	// does not leave the loop.
	        	            	continue;
	        	            }
	        	            break;
	        	        }
	        	        
	        	        HarvesterLogger.logFine("Update task for server: " + srvName);
	                }
	                
	                try
	                {
	                    // Blocks until wakeHarvester puts the message; the break returns to the
	                    // isRunning check for another pass.
	                    linkedQueue.take();
	                    break;
	                }
	                catch( Exception e )
	                {
	                    // Propagates out of doWork, so run logs it and the thread ends; no further
	                    // updates happen until restart.
	                    throw new InfraException( e, "An error occurred while waiting for update events. The tasks of the load process will not be updated until the file transfer process has been restarted." );
	                }
            	}
            }
            
            // Reached only when isRunning is false, which ends the registry retry loop so doWork
            // returns.
            break;
        }
    }
    
    /**
     * The main thread may still be blocked in take and sees the cleared flag only after its next
     * wake-up.
     */
    public void stopHarvester() throws PssInternalException
    {
        try
        {
            HarvesterLogger.logFine( "Stopping file transfer process..." );
            if ( mts != null ) 
            {
            	mts.terminateAll();
            	mts.shutdown();
            }
            isRunning = false;
        }
        catch( Exception e )
        {
            throw new InfraException( e, "An error occurred while stopping the file transfer process." );
        }
    }

	public void harvestImmediate( String srvName ) throws PssInternalException
	{
		try
		{
			// The task is looked up by the server name used as its key when it was added.
			mts.resample( srvName );
		}
		catch (Exception ex)
		{
			throw new InfraException(ex, "Unable to resample the task: " + srvName);
		}
	}
}
