/*
 * Holds one statement row read by PwStatementsGetter: instance id, statement id, user name and
 * text, all set in the constructor and exposed only through getters, with no setters.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Getters;

public class StatementInfo
{

    private int m_instanceId;
    private int m_statementId;
    private String m_userName;
    private String m_text;

    public StatementInfo(final int instanceId, final int statementId, final String userName, final String text)
    {
        m_instanceId = instanceId;
        m_statementId = statementId;
        m_text = text;
        m_userName = userName;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getText()
    {
        return m_text;
    }

    public int getStatementId()
    {
        return m_statementId;
    }

    public int getInstanceId()
    {
        return m_instanceId;
    }

}
