package com.sydalia.oracle.tuner.advisor;

/**
 * One statement of an advisor workload: its text, parsing user and priority, the statement id in
 * the PW and whether it should be explained. The module holds the invocation id the workload rows
 * are inserted under.
 */
public class WorkloadStatement
{

    public WorkloadStatement()
    {
    }

    public void setModule(long module)
    {
        m_module = module;
    }

    public long getModule()
    {
        return m_module;
    }

    public void setSqlText(String sqlText)
    {
        m_sqlText = sqlText;
    }

    public String getSqlText()
    {
        return m_sqlText;
    }

    public void setUserName(String userName)
    {
        m_userName = userName;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public void setPriority(long priority)
    {
        m_priority = priority;
    }

    public long getPriority()
    {
        return m_priority;
    }

    public void setStatementId(long statementId)
    {
        m_statementId = statementId;
    }

    public long getStatementId()
    {
        return m_statementId;
    }

    public void setDoExplain(String doExplain)
    {
        m_doExplain = doExplain;
    }

    public String getDoExplain()
    {
        return m_doExplain;
    }

    private long m_module;
    private String m_sqlText;
    private String m_userName;
    private long m_priority;
    private long m_statementId;
    private String m_doExplain;
}
