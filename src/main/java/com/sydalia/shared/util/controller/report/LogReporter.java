package com.sydalia.shared.util.controller.report;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.report.message.LogMessageImpl;
import com.sydalia.shared.util.controller.report.message.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reporter implementation to log messages.
 * configuration:
 * <code>
         <class-name>com.sydalia.shared.util.controller.report.LogReporter</class-name>
         <context>com.sydalia.controller</context>
         <logger-imp>
            <class-name>com.sydalia.api.sharedutil.utilities.trace.logging.LoggingLoggerImp</class-name>
         </logger-imp>
         <report-only-failures>true</report-only-failures>
         <concat-task-name>true</concat-task-name>
         <print-stack-trace>true</print-stack-trace>
   </code>
   context is the trace logger context to use
   logger-imp is the logger to use
   report-only-failures is to filter success results and report only fails
   concat-task-name concat the ruleSetName to the message so it will identify the ruleSet at second part of the message
   print-stack-trace will print stack trace if exist in rule status

  */
public class LogReporter extends AbstractReporter
{
    protected String m_contextName = null;
    protected LoggerInterface m_logger = null;
    protected boolean m_reportOnlyFailures = false;
    protected boolean m_concatTaskName = true;
    protected boolean m_printStackTrace = false;

    /**
     * the initialize of this reporter.
     * sets the m_contextName for the logger to work with, and the m_logger to work
     */
    @Override
    public void init(Conf configuration) throws Exception
    {
        m_contextName = configuration.getString("context");
        m_logger = (LoggerInterface)InstanceFactory.newInstance(configuration.getConf("logger-imp"));
        m_reportOnlyFailures = configuration.getBoolean("report-only-failures", false);
        m_concatTaskName = configuration.getBoolean("concat-task-name", true);
        m_printStackTrace = configuration.getBoolean("print-stack-trace", false);
    }

    /**
     * report a single rule.
     * will log a single rule if it changed only.
     *
     * @param ruleSetStatus the rule set status
     * @param ruleStatus    the rule status
     */
    @Override
    protected void reportSingleRule(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus)
    {
        // Only changed statuses are logged; when reportOnlyFailures is set, passing rules are
        // skipped as well.
        if (ruleStatus.isChanged() &&   // report only if the status changed
                (m_reportOnlyFailures && !ruleStatus.isPass() || !m_reportOnlyFailures))   // report only failures
        {
            // The manager must return a LogMessageImpl for this reporter, or the cast fails.
            LogMessageImpl msg = (LogMessageImpl)Controller.getInstance().getMessageMgr().getMessage(ruleStatus);
            if (msg != null)
            {
                if (m_logger.isLoggerLevelEnabled(m_contextName, msg.getLogLevel()))
                {
                    String messageText = msg.getText();
                    if (m_concatTaskName)
                    {
                        if (messageText != null)
                        {
                            // Prefixing with the rule set name lets the log line identify which
                            // rule set produced it.
                            messageText = (String)ruleSetStatus.get(RuleSetStatus.RULE_SET_NAME) + ":" + messageText;
                        }
                    }
                    // Null parameter values are dropped, so the array may come out shorter than
                    // the name list.
                    Object[] params = getParametersValues(msg, ruleStatus);
                    Object[] dumpableObjects = null;
                    if (m_printStackTrace)
                    {
                        dumpableObjects =  ruleStatus.getAllExceptions().toArray();
                    }
                    // When a parameter was null the counts differ and the message is skipped
                    // rather than logged with shifted values.
                    if (msg.getParametersNames().size() == params.length)
                    {
                        m_logger.trace(m_contextName, msg.getLogLevel(), msg.getLogMsgId(), messageText,
                                params, dumpableObjects);
                    }
                }
            }
        }
    }

    /**
     * add header messages.
     * NO-OP for the log reporter
     * @param ruleSetStatus
     */
    @Override
    protected void setHeader(RuleSetStatus ruleSetStatus)
    {
    }

    /**
     * search the value of each parameters from the rule
     * @param msg
     * @param ruleStatus
     * @return an array of the rule's non-null parameters values
     */
    private Object[] getParametersValues(Message msg, RuleStatus ruleStatus)
    {
        // Values keep the order of the message's parameter names, leaving out nulls.
        ArrayList<Object> resultList = new ArrayList<Object>();
        Iterator<String> iter = msg.getParametersNames().iterator();
        while (iter.hasNext())
        {
            String paramName = iter.next();
            Object val = ruleStatus.get(paramName);
            if (val != null)
            {
                resultList.add(val);
            }
        }
        return resultList.toArray();
    }
}
