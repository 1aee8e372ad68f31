/*
 * Hands the queue manager a new ActionHandlerMTQTask on each call, so worker tasks share no
 * instance state.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTask;
import com.sydalia.pulse.pulseInfra.multiThreads.mtq.MTQTaskFactory;

public class ActionHandlerTaskFactory implements MTQTaskFactory 
{

    public MTQTask getMTQTask()
    {
        ActionHandlerMTQTask actionHandlerMTQTask = new ActionHandlerMTQTask();
        return actionHandlerMTQTask;
    }

}
