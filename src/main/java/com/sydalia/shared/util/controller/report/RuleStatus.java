package com.sydalia.shared.util.controller.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A rule and its parameters implement a tailorable abstract of the verifier result.
 * If there is a requirement to provide a message to the operator/ administrator console,
 * the notion is that the rule gives some kind of identifier (messageID) that can be used
 * to retrieve a ngmt message. The attributes are being used to populate the parameters
 * of the message to provide the reader with filled in information, to describe the
 * problem they might need to fix.
 *
 * The parameters are named by whatever name, and the value is an arbitrary String or
 * object as per need.
 */
public class RuleStatus extends HashMap<String, Object>
{
    /**
     * Extra parameters live in the map entries; these fields carry the pass, message and change
     * state.
     */
    private boolean m_pass;
    private String  m_messageId;
    /**
     * Reporters use this flag to log only when a rule's result differs from before.
     */
    private boolean m_changed;
    private List<Throwable> m_exceptions = new ArrayList<Throwable>();

    public String getMessageId()
    {
        return m_messageId;
    }

    public void setMessageId(String messageId)
    {
        this.m_messageId = messageId;
    }

    public boolean isPass()
    {
        return m_pass;
    }

    public void setPass(boolean pass)
    {
        this.m_pass = pass;
    }

    public boolean isChanged()
    {
        return m_changed;
    }

    public void setChanged(boolean changed)
    {
        this.m_changed = changed;
    }

    /**
     * add current exceptions of rule
     * @param throwable
     */
    public void addException(Throwable throwable)
    {
        m_exceptions.add(throwable);
    }
    /**
     * this method returns list of exceptions that have been caught on tests.
     * it is possible that the container has no elements
     * @return the exceptions list
     */
    public List<Throwable> getAllExceptions()
    {
        // The returned list is the live internal list, so changes to it affect this status.
        return m_exceptions;
    }
}
