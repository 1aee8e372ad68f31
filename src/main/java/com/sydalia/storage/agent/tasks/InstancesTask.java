/*
 * Fetches the database instances supported on this host and hands them to the files manager's task
 * facade. It runs the predefined query getSupportedInstances through the PreciseDBPWAdaptor, with
 * the local host name as SERVER_NAME, and passes the returned rows to updateInstances. Any failure
 * inside the query and update step is rethrown as a TaskRunningException.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.PreciseDBPWAdaptor;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBQBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.PreciseDBAdaptorResponse;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.managers.AdaptorsManager;
import com.sydalia.storage.agent.managers.AdaptorsManagerAPI;
import com.sydalia.storage.agent.managers.FilesManager;
import com.sydalia.storage.agent.tasks.objects.BasicTaskObject;
import com.sydalia.storage.agent.util.Util;

import java.util.Hashtable;
import java.util.List;

public class InstancesTask extends RetryOnFailureTask {
    /**
     * The module logger is registered under the FilesManager identifier, which is also the logger
     * identifier passed with the query request.
     */
    static LogServices logger = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);

    /**
     * @param taskKey         The TaskKey reference
     * @param executionsInterval  interval between executions
     */
    public InstancesTask(TaskKey taskKey, long executionsInterval, BasicTaskObject taskObject) {
        super(taskKey, "Instances", "Inventory", executionsInterval, taskObject);
    }

    @Override
    public void executeTask() throws TaskRunningException {
        
        AdaptorsManagerAPI adaptorsManager = AdaptorsManager.getInstance();
        // The adaptor lookup and cast run outside the try block, so a failure here propagates as
        // is instead of being wrapped in a TaskRunningException.
        PreciseDBPWAdaptor preciseDBPWAdaptor = (PreciseDBPWAdaptor)adaptorsManager.getAdaptor(PreciseDBPWAdaptor.class);
        try {
            Hashtable<String,String> parameters = new Hashtable<String,String>();
            parameters.put("SERVER_NAME", Util.getLocalHostName());
            PreciseDBAdaptorResponse instancesDBResponse = preciseDBPWAdaptor.execute(new PreciseDBQBAdaptorRequest("main","getSupportedInstances","getSupportedInstances", "psst_predefined_queries_PW.xml", parameters,null,null,null,null,"InstanceRow",AspectLogger.LoggerType.MODULE, AspectLogger.ModuleLoggerIdentifier.FilesManager.name()));
            List<RowAPI> instancesList = instancesDBResponse.getRowList();
            FilesManager.getTasksFacade().updateInstances(instancesList);
        } catch (Exception e) {
            // Only the message is kept; the original exception type and stack trace are dropped.
            throw new TaskRunningException(e.getMessage());
        }

    }
}
