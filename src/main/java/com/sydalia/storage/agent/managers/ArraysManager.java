/*
 * Schedules and tracks the background tasks that sample storage arrays. startup creates four task
 * groups, asks the OS adaptor for the storage vendor types and schedules one inventory task and
 * one discovery task with them. updateArrays records each reported array in the sampled-arrays
 * repository and schedules a configuration task and a statistics task for it. stopSamplingArray
 * and shutDown terminate those two tasks through keys the tasks manager derives from the array id.
 * As an MTS listener, notifyLifeCycle logs when array configuration and statistics runs start and
 * finish.
 */
package com.sydalia.storage.agent.managers;

import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSListener;
import com.sydalia.shared.multiThreads.mts.Task;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.adaptors.requests.OSAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.OSAdaptorResponse;
import com.sydalia.storage.agent.ivp.IVPMessage;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.repository.DataRepositoryManager;
import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;
import com.sydalia.storage.agent.tasks.ArrayConfigurationTask;
import com.sydalia.storage.agent.tasks.ArrayStatisticsTask;
import com.sydalia.storage.agent.tasks.DiscoveryTask;
import com.sydalia.storage.agent.tasks.InventoryTask;
import com.sydalia.storage.agent.tasks.RegularTask;
import com.sydalia.storage.agent.tasks.TaskKey;
import com.sydalia.storage.agent.tasks.objects.ArrayTaskObject;
import com.sydalia.storage.agent.tasks.objects.DiscoveryTaskObject;
import com.sydalia.storage.agent.tasks.objects.InventoryTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ArraysManager class implementation
 */
public class ArraysManager implements ArraysManagerAPI, MTSListener {

    private static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.ArraysManager);

    private static ArraysManager instance;

    /**
     * Lazily created singleton. It is synchronized so that concurrent first calls get the same
     * manager.
     */
    public static synchronized ArraysManagerAPI getInstance() {
        if (instance == null) {
            instance = new ArraysManager();
        }
        return instance;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static ArraysManagerAPI getArraysManagerFacade()
    {
        return getInstance();
    }

    private ArraysManager() {
    }

    /**
     * Each step logs its failure and rethrows it, so a failure stops startup before any later
     * groups or tasks are added and then reaches the caller.
     */
    public void startup() throws Exception {
        TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();

        logger.log(3, "7990000", new Object[]{"ArraysManager"});
        try{
            // Adding groups
            tasksManager.addGroup("Inventory", 1);
            tasksManager.addGroup("Discovery", 1);

        }
        catch(IllegalGroupOperationException e){
            logger.log(1, "7900100", e);
            throw e;
        }



        // Declared outside the try so that the catch can log the task. If the failure happens
        // before the task is built, String.valueOf prints null.
        RegularTask task = null;
        try{

            // The registry value comes back as a Long and is narrowed with intValue. The same
            // count is passed for both array task groups below.
            int array_task_group_pool = Util.getRegistryParameterLong("array_task_group_pool",false,2l,AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.FilesManager.toString()).intValue();

            tasksManager.addGroup("Array-Configaration-", array_task_group_pool);
            tasksManager.addGroup("Array-Statistics-", array_task_group_pool);

        }
        catch(IllegalGroupOperationException e){
            logger.log(1, "7900102", e);
            throw e;
        }

        try{

            // AdaptorsManager registers OSAdaptor under this exact class, so the lookup returns
            // the OSAdaptor instance the cast expects.
            OSAdaptor osAdaptor = (OSAdaptor) AdaptorsManager.getInstance().getAdaptor(OSAdaptor.class);
            OSAdaptorResponse osAdaptorResponse = osAdaptor.execute(new OSAdaptorRequest(OSAdaptor.OSAdaptorRequestType.GetVendorsOs,null, AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.ArraysManager.name()));

            TaskKey taskKey = tasksManager.getTaskKeyForInventoryTask();
            InventoryTaskObject taskObject = new InventoryTaskObject(osAdaptorResponse.getStorageVendorsType());
            // The other tasks in this class receive a millisecond interval in this constructor
            // position, while the inventory task receives Long.MAX_VALUE.
            task = new InventoryTask(taskKey, Long.MAX_VALUE, taskObject);
            tasksManager.addTask(task, true);
        }
        catch(Exception e){
            logger.log(1, "7990002", new Object[]{String.valueOf(task)}, e);
            throw e;
        }

        // The value is multiplied by 60 * 1000 below, so a value of 10080 gives 10080 × 60 000 =
        // 604 800 000. Because the Long is unboxed to long, the product is computed in long
        // arithmetic and cannot overflow int.
        Long  discoveryTaskInterval = Util.getRegistryParameterLong( "discover_task_interval", false, 10080l, AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.ArraysManager.toString());
        // Reset so that the catch below does not log the inventory task if the discovery step
        // fails before its task is built.
        task = null;
        try{

            // The vendor types are fetched again here rather than reused from the inventory step.
            OSAdaptor osAdaptor = (OSAdaptor) AdaptorsManager.getInstance().getAdaptor(OSAdaptor.class);
            OSAdaptorResponse osAdaptorResponse = osAdaptor.execute(new OSAdaptorRequest(OSAdaptor.OSAdaptorRequestType.GetVendorsOs,null, AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.ArraysManager.name()));

            TaskKey taskKey = tasksManager.getTaskKeyForDiscoveryTask();
            DiscoveryTaskObject taskObject = new DiscoveryTaskObject(osAdaptorResponse.getStorageVendorsType());
            long discoveryInterval =  discoveryTaskInterval * 60 * 1000;
            task = new DiscoveryTask(taskKey,discoveryInterval, taskObject);
            tasksManager.addTask(task, true);
        }
        catch(Exception e){
            logger.log(1, "7990002", new Object[]{String.valueOf(task)}, e);
            throw e;
        }

    }

    /**
     * Only the configuration and statistics tasks of arrays in the sampled set are terminated, and
     * those arrays stay in the repository. The first IllegalMTSOperationException ends the loop
     * and is logged, so any arrays after it keep their tasks.
     */
    public void shutDown() {
        TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();
        logger.log(3, "7990003", new Object[]{"ArraysManager"});
        try {
            TaskKey taskKey;
            Iterator<ArrayId> arrayIter = DataRepositoryManager.getArraysDataFacade().getSampledArrays().keySet().iterator();
            while(arrayIter.hasNext()){
                ArrayId arrayId = arrayIter.next();
                taskKey = tasksManager.getTaskKeyForArrayConfigurationTask(arrayId);
                tasksManager.terminateTask(taskKey);
                taskKey = tasksManager.getTaskKeyForArrayStatisticsTask(arrayId);
                tasksManager.terminateTask(taskKey);
            }

        }
        catch(IllegalMTSOperationException e) {
            logger.log(2, "7990004", new Object[]{"ArraysManager"}, e);
        }
    }

    public void refresh() {
    }

    public void verify() {
    }

    /**
     * Each array is added to the repository before its tasks are scheduled. An addTask failure is
     * only logged, so the array stays recorded and the loop moves on to the next task and array.
     * An empty list does nothing.
     */
    public void updateArrays(List<Array> arraysList) {
        TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();;
        TaskKey taskKey;
        ArrayTaskObject taskObject;
        Iterator<Array> arraysIterator = arraysList.iterator();
        while(arraysIterator.hasNext()){
            Array array = arraysIterator.next();
            ArrayId arrayId = array.getArrayId();
            DataRepositoryManager.getArraysDataFacade().addSampledArray(array);
            taskKey = tasksManager.getTaskKeyForArrayConfigurationTask(arrayId);
            taskObject = new ArrayTaskObject(arrayId, array.getType());
            // Configuration is sampled every 6 hours
            ArrayConfigurationTask arrayConfigurationTask = new ArrayConfigurationTask(taskKey, 21600000L, taskObject);
            try {
                tasksManager.addTask(arrayConfigurationTask, true);
            } catch (Exception e) {
                logger.log(1, "7990002", new Object[]{arrayConfigurationTask.toString()}, e);
            }
            taskKey = tasksManager.getTaskKeyForArrayStatisticsTask(arrayId);
            // A separate task object is built, so the two tasks do not share one instance. The
            // 900000 ms below is 15 × 60 × 1000.
            taskObject = new ArrayTaskObject(arrayId, array.getType());
            // Statistics are sampled every 15 minutes
            ArrayStatisticsTask arrayStatisticsTask = new ArrayStatisticsTask(taskKey, 900000L, taskObject);
            try {
                tasksManager.addTask(arrayStatisticsTask, true);
            } catch (Exception e) {
                logger.log(1, "7990002", new Object[]{arrayStatisticsTask.toString()}, e);
            }
        }
    }

    public ArrayList<IVPMessage> generateIVPMessages() {
        return new ArrayList<IVPMessage>();
    }

    /**
     * Terminates both tasks before removing the array. If terminateTask throws, the removal is
     * skipped and the array stays in the sampled set, so shutDown will try to terminate its tasks
     * again.
     */
    public void stopSamplingArray(ArrayId arrayId){
        TasksManagerAPI tasksManager = TasksManager.getTaskManagerFacade();;
        TaskKey taskKey;
        try {
            taskKey = tasksManager.getTaskKeyForArrayConfigurationTask(arrayId);
            tasksManager.terminateTask(taskKey);
            taskKey = tasksManager.getTaskKeyForArrayStatisticsTask(arrayId);
            tasksManager.terminateTask(taskKey);
            DataRepositoryManager.getArraysDataFacade().removeSampledArray(arrayId);
        }
        catch(IllegalMTSOperationException e) {
            logger.log(2, "7990004", new Object[]{"ArraysManager"}, e);
        }
    }

    /**
     * Preconditions: task must be a RegularTask, because it is cast before the type checks, and
     * lifeCycle must be non-null. Only the RUN and AT_SLEEPING_QUEUE states of array configuration
     * and statistics tasks are logged, and other tasks and states are ignored.
     */
    public void notifyLifeCycle(Object taskKeyObject, Task task, String lifeCycle) {
        RegularTask regularTask = (RegularTask) task;
        if (task instanceof ArrayConfigurationTask) {
            String arrayName = ((ArrayTaskObject)(regularTask.getTaskObject())).getArrayId().getArrayIdString();
            if (lifeCycle.equals("RUN")) {
                logger.info("7900103", "Configuration sampling started for Array %s", new Object[]{arrayName});
            } else if (lifeCycle.equals("AT_SLEEPING_QUEUE")) {
                // The task has finished a run and waits in the sleeping queue
                if ( regularTask.getExecutionsCounter() > 0) {
                    // Reached only when the executions counter is above 0, so entering the
                    // sleeping queue with a counter of 0 logs no finish message.
                    logger.info("7900104", "Configuration sampling finished for Array %s", new Object[]{arrayName});
                }
            }
        } else if (task instanceof ArrayStatisticsTask) {
            // Same handling as the configuration branch, with the statistics message codes.
            String arrayName = ((ArrayTaskObject)(regularTask.getTaskObject())).getArrayId().getArrayIdString();
            if (lifeCycle.equals("RUN")) {
                logger.info("7900105", "Statistics sampling started for Array %s", new Object[]{arrayName});
            } else if (lifeCycle.equals("AT_SLEEPING_QUEUE")) {
                // The task has finished a run and waits in the sleeping queue
                if ( regularTask.getExecutionsCounter() > 0) {
                    logger.info("7900106", "Statistics sampling finished for Array %s", new Object[]{arrayName});
                }
            }
        }
    }
}
