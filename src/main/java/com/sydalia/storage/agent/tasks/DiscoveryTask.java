/*
 * Runs a SYM discovery through the shared EMC API methods instance on each scheduled execution,
 * logging to the ArraysManager module logger.
 */
package com.sydalia.storage.agent.tasks;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.EMC.ApiMethodsInitialize;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.tasks.objects.DiscoveryTaskObject;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;

public class DiscoveryTask extends RegularTask {
    /**
     * A single static logger shared by all instances and passed into SymDiscover.
     */
    static LogServices logger= AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.ArraysManager);
    public DiscoveryTask(TaskKey taskKey, long executionsInterval, DiscoveryTaskObject taskObject) {
        super(taskKey, "Discovery", "Discovery", executionsInterval, taskObject);
    }

    @Override
    public void executeTask() throws TaskRunningException {
        APIMETHODS emcApiMethods=ApiMethodsInitialize.getEmcApiMethodsInstance();
        try {
            emcApiMethods.SymDiscover(logger);
        } catch (Exception e) {
            // Any exception from discovery is wrapped together with its cause and reported as a
            // TaskRunningException.
            throw new TaskRunningException("Failed to run the SYM discover task. Cause: ",e);
        }
    }
}
