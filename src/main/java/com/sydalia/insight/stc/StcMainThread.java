package com.sydalia.insight.stc;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Runs a thread to process the data of each environment in the given list.
 */
public class StcMainThread extends AbstractStcMainThread {
    HashMap threadsMap = new HashMap();
    /**
     * Cleans up the input files, then creates a thread to serve each env from the envList,
     * skipping envs whose previous thread is still alive. <br/>
     * An empty environment list simply starts no threads. <br/>
     * 
     * @param anEnvList
     *            List - of environment identifications
     * @param aTimesliceInterval <br/>
     *            long - the timeslice interval passed to each env thread
     * @throws Exception
     */
    @Override
    protected void runThreads(List<String> anEnvList, long aTimesliceInterval) throws Exception {
        
        // Cleanup runs before any env thread starts, so threads see only inputs newer than their
        // env's last timeslice.
        new StcDeleteFilesManager();
        
        // Create and start the thread for each environment
        for (int i = 0; i < anEnvList.size(); i++) {
            String envId = anEnvList.get(i);
            
            // Weak references let finished threads be collected; a cleared reference or a dead
            // thread allows a new thread for the env.
            if(threadsMap.containsKey(envId)) {
                WeakReference wr = (WeakReference) threadsMap.get(envId);
                Thread envThread = (Thread) wr.get();
                
                if (envThread == null) {
                    threadsMap.remove(envId);
                } else {
                    if (envThread.isAlive()) {
                        // A still-running thread for this env is left alone, so one env never runs
                        // two threads at once.
                        continue;
                    }
                }
            }
            {   
                Thread stcThread = new Thread(new StcThread(envId
                        , aTimesliceInterval));
                stcThread.start();
                threadsMap.put(envId, new WeakReference(stcThread));
            }
        }
    }
}
