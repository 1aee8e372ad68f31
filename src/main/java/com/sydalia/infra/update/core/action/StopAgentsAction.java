/*
 * Agent control action that stops the filtered agents instead of starting them.
 */
package com.sydalia.infra.update.core.action;

public class StopAgentsAction extends ControlAgentsAction
{
    public static final String ACTION = "stop-agents";
    
    protected boolean isStopAction()
    {
        return true;
    }
}
