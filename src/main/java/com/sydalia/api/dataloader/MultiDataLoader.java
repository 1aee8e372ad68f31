/*
 * Runs several DataLoader instances in turn on one thread. init builds each loader from a
 * dataloader configuration entry, takes their average cycle period as the shared sleep and zeroes
 * each loader's own period. run then gives every loader one single-pass cycle per round and sleeps
 * only when no input manager has more input. Reload, maintenance and final commit topics go only
 * through the first loader.
 */
package com.sydalia.api.dataloader;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.service.ServiceTask;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiDataLoader implements ServiceTask
{

    protected static final String DATA_LOADER = "dataloader";

    /**
     * Volatile so a shutdown call from another thread is seen by the run loop.
     */
    protected volatile boolean running = true;

    protected ArrayList<DataLoader> dataloaders;

    protected long cyclePeriod;

    public MultiDataLoader()
    {
        super();
        this.dataloaders = new ArrayList<DataLoader>();
    }

    public void init(Conf conf) throws Exception {
        Conf dataloaderConf;
        DataLoader currDataLoader;

        Iterator<Conf> iterator = conf.getConfs(DATA_LOADER);
        int sleepPeriod = 0;
        while(iterator.hasNext())
        {
            dataloaderConf = iterator.next();
            currDataLoader = (DataLoader)InstanceFactory.newInstance(dataloaderConf);
            this.dataloaders.add(currDataLoader);
            sleepPeriod += currDataLoader.cyclePeriod;
        }
        // sleep once per round for the average period, the loaders themselves do not sleep
        int size = this.dataloaders.size();
        // Integer average: periods of 60000 and 30000 give 45000 ms, 1000 and 1001 give 1000. At
        // least one entry is needed, since the sum is divided by the loader count.
        this.cyclePeriod = sleepPeriod/size;
        for(int i = 0; i < size; i ++)
        {
            // With a zero period a loader's own sleep in runCycle lasts no time, yet its timestamp
            // and maintenance topics still run each cycle.
            this.dataloaders.get(i).cyclePeriod = 0;
        }
    }

    protected void prepareRunning()
    {
        this.dataloaders.get(0).prepareRunning();
    }

    protected void finalizeRunning()
    {
        this.dataloaders.get(0).finalizeRunning();
    }

    public void run()
    {
        DataLoader currDataLoader;

        prepareRunning();

        // loop until shutdown is called
        while(this.running)
        {
            int size = this.dataloaders.size();
            for(int i = 0; i < size; i ++)
            {
                currDataLoader = this.dataloaders.get(i);
                // Passing false runs the input manager once rather than while it has more, so one
                // busy loader cannot hold the thread from the rest.
                currDataLoader.runCycle(false);
            }

            try
            {
                if(running && shouldSleep())
                {
                    Thread.sleep(this.cyclePeriod);
                }
            }
            catch(InterruptedException ex)
            { /* empty */}
        }

        finalizeRunning();
    }

    /** sleep only when none of the input managers has more input */
    protected boolean shouldSleep()
    {

        int size = this.dataloaders.size();
        int i = 0;
        boolean res = true;

        // Stops at the first loader with pending input; if the second of three has more, the third
        // is not asked and no sleep happens.
        while(res && i < size)
        {
            res = !(this.dataloaders.get(i).inputMgr.hasMore());
            i ++;
        }

        return res;
    }

    // shutdown the loop
    public void shutdown() throws Exception
    {
        DataLoader currDataLoader;

        int size = this.dataloaders.size();
        for(int i = 0; i < size; i ++)
        {
            currDataLoader = this.dataloaders.get(i);
            currDataLoader.shutdown();
        }

        // Set after every loader is shut down; the current round finishes, its sleep is skipped,
        // and run exits.
        this.running = false;
    }

}
