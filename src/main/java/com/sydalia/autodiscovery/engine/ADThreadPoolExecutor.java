package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.ADConfig;
import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.DetectorsFactory;
import com.sydalia.autodiscovery.engine.tasks.ADJavaDetectorTask;
import com.sydalia.autodiscovery.engine.tasks.ADTask;
import com.sydalia.autodiscovery.engine.tasks.LegacyDetectorTask;
import com.sydalia.autodiscovery.session.I3DetectorCommand;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Topology;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * This class is a wrapper around the thread pool classes.
 */

public class ADThreadPoolExecutor
{
    private static ADThreadPoolExecutor m_adThreadPoolExecutor;
    private TaskPool m_threadPoolExecutor;
    
    /*
     * Property representing the host-id
     */
    public static final String SERVER_ID_PROPERTY = "server-id";
    
    /*
     * Property representing the host name
     */
    public static final String SERVER_NAME_PROPERTY = "server-name";
    
    /**
     * Constructor
     * 
     * @throws ADException
     */
    private ADThreadPoolExecutor() throws ADException
    {
        TaskPoolSettings taskPoolSettings = new TaskPoolSettings("Auto Discovery",0,ADConfig.getADConfig().getNumberOfThreads(),0);        
        try 
        {
            m_threadPoolExecutor = new TaskPool(taskPoolSettings);
            m_threadPoolExecutor.start();
        }
        catch (PssInternalException e1)
        {
            throw new ADException("Unable to initialize Auto-Discovery thread pool executor",ADException.GENERAL_PROBLEM,e1);
        }
    }


    /**
     * Use singleton for a single instance of the thread pool executor
     * 
     * @return Instance of the ADThreadPoolExecutor class
     * @throws ADException
     */
    public static synchronized ADThreadPoolExecutor getInstance() throws ADException
    {
        if (m_adThreadPoolExecutor == null)
        {
            m_adThreadPoolExecutor = new ADThreadPoolExecutor();
        }
        return m_adThreadPoolExecutor;
    }


    /**
     * shutdown the task pool
     */
    public void shutdownAD()
    {
        m_threadPoolExecutor.stop(1000L);
        m_adThreadPoolExecutor = null;
    }


    /**
     * This method is used for executing a single job and return without waiting to the task results.
     * 
     * @param myADFetcherThread
     * @throws ADException
     */
    public void invokeNoWait(ADTask myADFetcherThread) throws ADException
    {
        try
        {
            m_threadPoolExecutor.addTask(myADFetcherThread);
        }
        catch (PssInternalException e)
        {
            throw new ADException("Unable to execute task",ADException.GENERAL_PROBLEM,e);
        }
    }


    /**
     * Set and execute a single task on the thread pool executor.
     * 
     * 
     * @param adTask
     * @return The task results
     * @throws ADException
     */
    public ADExecutorResult invoke(ADTask adTask, long requestTimeout) throws ADException
    {
        ADExecutorResult result=null;
        try
        {
            FutureTask<Object> future = new FutureTask<Object>(adTask, null);
            m_threadPoolExecutor.addTask(future);
            future.get(requestTimeout, TimeUnit.MILLISECONDS);
            result = adTask.getResult();
        }
        catch (Throwable t)
        {
            ADLogger.focalLogger.log(Level.SEVERE,"1005138",new Object[] { adTask },t);
            throw new ADException("Error occurred while executing task " + adTask,ADException.GENERAL_PROBLEM,t);
        }
        
        return result;
    }

 
    /**
     * This method is used for getting the result of a legacy detector.
     * 
     * @param legacyDetectorParams
     * @return Result of the run of the legacy detector
     * @throws PssInternalException
     */
    public ADExecutorResult getLegacyDetectorResult(LegacyDetectorParams legacyDetectorParams, long requestTimeout) throws PssInternalException
    {
        ADExecutorResult adExecutorResult;
        ADTask fetcherTask=null;                   
        fetcherTask = createDetectorTask(legacyDetectorParams,requestTimeout);
        adExecutorResult = invoke(fetcherTask,requestTimeout);
        ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE,"Result of LegacyDetectorTask: for message code " + legacyDetectorParams.getMsgCode()+" on host:" + legacyDetectorParams.getHostName() + " :" + adExecutorResult, null);
        return adExecutorResult;
    }

    
    /**
     * Create legacy or java detector task according to the given parameters
     * 
     * @param legacyDetectorParams
     * @param requestTimeout
     * @return legacy or java detector task
     * @throws PssInternalException
     */
    public static ADTask createDetectorTask(LegacyDetectorParams legacyDetectorParams, long requestTimeout) throws PssInternalException
    {
        ADTask detectorTask;
        I3DetectorCommand i3DetectorCommand = new I3DetectorCommand(legacyDetectorParams);
        Properties detectorProperties = StringUtils.getProperties(legacyDetectorParams.getMessageInput()); 
        String detectorTargetHostName;
        Integer detectorTargetHostId;
        String targetHostName;
        
        //First we will check if the server-name parameter exists inside the properties
        //If so we will use it as the target host name.
        detectorTargetHostName = detectorProperties.getProperty(SERVER_NAME_PROPERTY);
         
        detectorTargetHostId = legacyDetectorParams.getHostId();
        targetHostName = legacyDetectorParams.getHostName();
        
        Topology topology = Topology.getInstance();
        String detectorTargetOSType = topology.getServerOSType(detectorTargetHostId,detectorTargetHostName);
        DetectorsFactory factory = DetectorsFactory.getDetectorsFactory();
        
        String msgCode = i3DetectorCommand.getMsgCode();
        if (factory.hasJavaDetector(msgCode,detectorTargetOSType))
        {
            ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE,"Creating ADJavaDetectorTask for running command:" + msgCode + " on host:" + targetHostName + " type:" + detectorTargetOSType, null);
            detectorTask = new ADJavaDetectorTask(detectorTargetHostId,detectorTargetHostName,i3DetectorCommand);
        }
        else
        {
            ADLogger.focalLogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Creating LegacyDetectorTask for running command:" + msgCode+" on host:" +detectorTargetHostName, null);
            long taskTimeout = Math.max(ADConfig.getADConfig().getThreadPoolExecuterTaskTimeout(),requestTimeout);
            String hostName = detectorTargetHostName==null?targetHostName:detectorTargetHostName;
            detectorTask = new LegacyDetectorTask(detectorTargetHostId,hostName,i3DetectorCommand,
                                                  taskTimeout,
                                                  MainThread.isMainThread());
        }
        
        return detectorTask;
    }
    
    
    
    /**
     * This method is used for the execution of multiple tasks at once, waiting until all of them complete.
     * 
     * @param fetcherTaskList
     * @throws ADException
     */
    public void invokeAll(Collection<ADTask> fetcherTaskList, long timeout) throws ADException
    {
        try
        {
            List<FutureTask<Object>> futures = new ArrayList<FutureTask<Object>>();
            Iterator<ADTask> it = fetcherTaskList.iterator();
            while (it.hasNext())
            {
                ADTask adTask = it.next();
                FutureTask<Object> future = new FutureTask<Object>(adTask, null);
                futures.add(future);
                m_threadPoolExecutor.addTask(future);
            }
            long end = System.currentTimeMillis() + timeout;
            for (FutureTask<Object> future : futures)
                future.get(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
        catch (PssInternalException e)
        {
            ADLogger.focalLogger.log(Level.SEVERE,"1005102",new Object[0],e);
            throw new ADException("Unable to initialize Auto-Discovery thread pool executor",ADException.GENERAL_PROBLEM,e);
        }
        catch (Exception e)
        {
            throw new ADException("Error occurred while executing tasks " + fetcherTaskList,ADException.GENERAL_PROBLEM,e);
        }
    }
}
