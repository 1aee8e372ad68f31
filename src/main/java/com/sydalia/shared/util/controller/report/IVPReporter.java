package com.sydalia.shared.util.controller.report;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.report.message.Message;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * Reporter specific for the IVP message impementation
 */
public class IVPReporter extends AbstractReporter
{
    /**
     * Each output line begins with this marker.
     */
    protected static final String PLUS = "+";
    protected static final String SUCCESS = "SUCCESS";
    protected static final String FAIL = "FAIL";

    protected static final String PARAM = "PARAM";
    protected static final String COLON = ":";

    /**
     * NO-OP
     * @param configuration
     * @throws Exception
     */
    @Override
    public void init(Conf configuration) throws Exception
    {
    }

    /**
     * report a single rule.
     * reports the rule only if both the rule set and the rule failed.
     *
     * @param ruleSetStatus the rule set status
     * @param ruleStatus    the rule status
     * @throws IOException incase of failure to write
     */
    @Override
    protected void reportSingleRule(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus) throws IOException
    {
        // Expects OUTPUT_WRITER and FINAL_RULE_SET_STATUS in the map; a missing status fails on
        // unboxing.
        Writer writer = (Writer)ruleSetStatus.get(RuleSetStatus.OUTPUT_WRITER);
        // Rules are reported only when the whole rule set failed, and then only the failing rules.
        if (!(Boolean)ruleSetStatus.get(RuleSetStatus.FINAL_RULE_SET_STATUS))
        {
            if (!ruleStatus.isPass())
            {
                // in case of fail result,
                // add line data according to ruleStatus and its IVP message
                reportFail(ruleSetStatus, ruleStatus, writer);
            }
        }
    }

    /**
     * add messages to the writer in case of failure
     * @param ruleSetStatus
     * @param ruleStatus
     * @param writer
     * @throws IOException
     */
    protected void reportFail(RuleSetStatus ruleSetStatus, RuleStatus ruleStatus, Writer writer) throws IOException
    {
        String msgId = ruleStatus.getMessageId();
        Message msg = Controller.getInstance().getMessageMgr().getMessage(ruleStatus);
        // A rule with no resolved message writes nothing, not even its id.
        if (msg != null)
        {
            // Produces a line such as "+<id> : <text>".
            writer.write(PLUS);
            writer.write(msgId);
            writer.write(" ");
            writer.write(COLON);
            writer.write(" ");
            writer.write(msg.getText());
            writer.write(m_lineSeparator);

            Iterator<String> iter = msg.getParametersNames().iterator();
            while (iter.hasNext())
            {
                String paramName = iter.next();
                writer.write(PLUS);
                writer.write(PARAM);
                writer.write(" ");
                writer.write(paramName);
                writer.write("=");
                // A listed parameter missing from the rule status is written as "null".
                writer.write(String.valueOf(ruleStatus.get(paramName)));
                writer.write(m_lineSeparator);
            }
        }
    }

    /**
     * writes the header line, reporting SUCCESS or FAIL.
     * @param ruleSetStatus
     * @throws IOException
     */
    @Override
    protected void setHeader(RuleSetStatus ruleSetStatus) throws IOException
    {
        Writer writer = (Writer)ruleSetStatus.get(RuleSetStatus.OUTPUT_WRITER);
        writer.write(PLUS);
        if ((Boolean)ruleSetStatus.get(RuleSetStatus.FINAL_RULE_SET_STATUS))
        {
            writer.write(SUCCESS);
        }
        else
        {
            writer.write(FAIL);
        }
        writer.write(m_lineSeparator);
     }

}
