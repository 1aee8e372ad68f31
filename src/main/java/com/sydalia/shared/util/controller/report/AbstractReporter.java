package com.sydalia.shared.util.controller.report;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of the Reporter interface, for classes
 * that report in a text (lines) format.
 * the default operation of this class is to write a header and then
 * run over the rule statuses provided and report each one
 *
 */
public abstract class AbstractReporter implements Reporter
{
    /**
     * Platform line separator, so reports match the host's line endings.
     */
    protected static final String m_lineSeparator = System.getProperty("line.separator");

    /**
     * top level report API
     * @param ruleSetStatus
     * @param rulesResults list of RuleStatus objects
     */
    @Override
    public void report(RuleSetStatus ruleSetStatus, List<RuleStatus> rulesResults)
    {
        try
        {
            // The header is written before any rule; an IOException stops the remaining rules and
            // is logged once.
            setHeader(ruleSetStatus);
            
            Iterator<RuleStatus> iter = rulesResults.iterator();
            while (iter.hasNext())
            {
                RuleStatus ruleStatus = iter.next();
                reportSingleRule(ruleSetStatus, ruleStatus);
            }
        }
        catch (IOException e)
        {
            /**
             * @protocolentry 9090001
             * @protocoldescription An error occurred while reporting controller message
             * @protocolprogram PSS controller reporter component.
             * @protocolsubprogram Reporter.
             */
            Logger.severe("9090001", null, e);
        }
    }

    /**
     * report a single rule.
     * subclass should override this in order to create a full rule set report.
     *
     * @param ruleSetStatus the rule set status
     * @param ruleStatus the rule status
     * @throws IOException incase of failure to write
     */
    protected abstract void reportSingleRule(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus) throws IOException;

    /**
     * report the message overall header
     * @param ruleSetStatus the rule set status
     * @throws IOException incase of failure to write
     */
    protected abstract void setHeader(RuleSetStatus ruleSetStatus) throws IOException;
}
