/*
 * Agent control action that starts, rather than stops, the filtered agents.
 */
package com.sydalia.infra.update.core.action;

public class StartAgentsAction extends ControlAgentsAction
{
    public static final String ACTION = "start-agents";
    
    protected boolean isStopAction()
    {
        return false;
    }

}
