package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

/**
 * Just a join of two progresses. used to join two progress objects, one is the
 * main progress of the user record and overall process, and another a sub
 * progress of a longer step.
 */
public class ProgressesJoin
{
    private Progress m_main;
    private Progress m_sub;
    private int m_subWeight;
    private int m_mainStartupProgress;
    private UiMessage m_mainStartupUi;

    /**
     * Create the join object - before calling, the main progress should be at
     * startup stage.
     * 
     * @param mainProgress
     * @param subProgress
     * @param subWeight
     */
    public ProgressesJoin(Progress mainProgress, Progress subProgress,
            int subWeight)
    {
        m_main = mainProgress;
        // The main progress value at construction is the base to which sub progress is added and
        // to which rollback returns.
        m_mainStartupProgress = m_main.getCurrent();
        m_mainStartupUi = m_main.getUiMessage();

        m_subWeight = subWeight;

        m_sub = subProgress;
    }

    /**
     * Update of the sub progress. could be because it is modified real time, or
     * because there is a new Progress object.
     * 
     * @param subProgress
     *            updated sub progress object
     * @throws PssInternalException
     */
    public void update(Progress subProgress) throws PssInternalException
    {
        m_sub = subProgress;
        update();
    }

    /**
     * Get parent progress that match given progress of child.
     * 
     * @param childComplete
     * @return weight for parent of child progress
     */
    public int getParentWeight(int childComplete)
    {
        // what percent of the sub is done
        float subCompletePercent = (float) childComplete / m_sub.getTotal();

        // apply weight
        int parentComplete = (int) (subCompletePercent * m_subWeight);

        return parentComplete;
    }

    /**
     * Update the progress in the main progress object. To be called to update
     * from the sub progress - the user will see the updated value change.
     * @throws PssInternalException 
     */
    public void update() throws PssInternalException
    {
        // set the ui message to the same as the real progress
        m_main.setUiMessage(m_sub.getUiMessage());
        
        // The sub step is scaled to its weight and added to the startup value, so the main value
        // stays between startup and startup plus weight.
        int weight = getParentWeight(m_sub.getCurrent());

        // set it in the main - should get fired for that
        m_main.setCurrent(weight + m_mainStartupProgress, "update from sub progress (" + m_sub + ")");
    }

    public void rollback() throws PssInternalException
    {
        // Restores both value and message captured at construction, undoing all sub updates.
        m_main.setCurrent(m_mainStartupProgress, "rollback from sub progress");
        // restore the ui message, otherwise the sub progress message could
        // remain, something like "installing feature"
        m_main.setUiMessage(m_mainStartupUi);
    }

    public Progress getJoinedProgress()
    {
        return m_main;
    }
}
