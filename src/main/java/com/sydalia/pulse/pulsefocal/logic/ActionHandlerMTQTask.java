/*
 * Worker task that takes one bulk of queued actions and calls activate on each, one after another,
 * on the current worker thread.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulsefocal.control.FocalController;

import java.util.Iterator;

public class ActionHandlerMTQTask extends MTQTask 
{
    public void handle(Bulk bulk)
    {
        Action action = null;
        Thread.currentThread().setName("Action Manager Worker Thread");
        // Resets the queue status so that ActionManager.addAction logs QUEUE_FULL again the next
        // time an insert fails.
        FocalController.setActionManagerQueueStatus("QUEUE_AVAILABLE");
        Iterator<?> iter = bulk.iterator();
        
        while (iter.hasNext())
        {
            // Every bulk element must be an Action, or this cast throws and the remaining elements
            // are not run.
            action = (Action)iter.next();
        	action.activate();
        }
    }    
}
