package com.sydalia.shared.util.controller;

import com.sydalia.shared.util.controller.verify.TaskParameters;

/**
 * This Runnable is used in asynchronousReTest in order to make
 * the call of reTest in a different thread
 */
public class ControllerReTestRunnable implements Runnable
{
    /**
     * Name of the rule set that reTest should re-run on the other thread.
     */
    private String m_taskName;
    private TaskParameters m_taskParameters;

    /**
     * constructor - preserves the given values
     *
     * @param taskName
     * @param taskParameters
     */
    public ControllerReTestRunnable(String taskName, TaskParameters taskParameters)
    {
        m_taskName = taskName;
        m_taskParameters = taskParameters;
    }

    /**
     * Runs reTest on the controller for the given task
     */
    @Override
    public void run()
    {
        // reTest's boolean result and any failure are dropped, since no caller is waiting.
        Controller.getInstance().reTest(m_taskName, m_taskParameters);
    }
}
