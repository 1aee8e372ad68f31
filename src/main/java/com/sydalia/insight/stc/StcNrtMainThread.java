/*
 * Starts one near-real-time correlation task per environment on a shared cached thread pool, then
 * purges stored NRT values older than a cutoff. The set of started environment ids is only ever
 * added to, so each id gets one task per instance.
 */
package com.sydalia.insight.stc;

import com.sydalia.insight.globalParams.Env;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StcNrtMainThread extends AbstractStcMainThread {

    private Set<String> runningThreads = new HashSet<>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    @Override
    protected void runThreads(List<String> anEnvList, long aTimesliceInterval) throws Exception {
        for (String envId : anEnvList) {
            // if environment is running don't create new thread for it
            if (! runningThreads.contains(envId)) {
                runningThreads.add(envId);
                executor.execute(new StcNrtThread(envId, aTimesliceInterval));
            }
        }

        // For a previous timeslice T and the default wait of 900000 ms (15 minutes), values before
        // T - 900000 are deleted.
        long timeToDeleteFrom = StcSingleton.getPreviousTimeslice(aTimesliceInterval);
        timeToDeleteFrom -= Env.get("tac-main-wait-time", 15 * 60 * 1000);   // 15 minutes
        StcSingleton.deleteNrtValues(timeToDeleteFrom);
    }

}
