/*
 * Holds one advisor recommendation as filled from a result row: the command, its numeric id, five
 * generic attributes, an evaluation flag, a script and a message. The retrieval code creates
 * either this class or a subclass chosen by command id, then calls every setter the same way, so
 * subclasses differ only in how their getters interpret the stored attributes. Getters this base
 * class does not support log at the finest level and return neutral defaults such as an empty
 * string, NONE, N/A or N.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class AdvisorAction
{

    /**
     * Every string field starts non-null (empty, or the false flag text), so a freshly built
     * action has no null fields; statement id and command id start at zero.
     */
    public AdvisorAction()
    {
        m_evaluationEnabled = AdvisorConstants.FALSE_STR;
        m_statementId = 0L;
        m_command = "";
        m_commandId = 0.0D;
        m_attr1 = "";
        m_attr2 = "";
        m_attr3 = "";
        m_attr4 = "";
        m_attr5 = "";
        m_commandScript = "";
        m_message = "";
    }

    public void set_evaluationEnabled(String evaluationEnabled)
    {
        m_evaluationEnabled = evaluationEnabled;
    }

    public String get_evaluationEnabled()
    {
        return m_evaluationEnabled;
    }

    public void set_statementId(long statementId)
    {
        m_statementId = statementId;
    }

    public long get_statementId()
    {
        return m_statementId;
    }

    public void set_command(String command)
    {
        m_command = command;
    }

    public String get_command()
    {
        return m_command;
    }

    public void set_message(String message)
    {
        m_message = message;
    }

    public String get_message()
    {
        return m_message;
    }

    public String get_commandForDisplay()
    {
        return m_command;
    }

    public String get_simulateCommand()
    {
        return "";
    }

    public String get_editIcon()
    {
        return "0";
    }

    /**
     * Takes a boxed Double and stores its primitive value; the retrieval code passes
     * Double.valueOf of the id it already read from the row.
     */
    public void set_commandId(Double commandId)
    {
        m_commandId = commandId.doubleValue();
    }

    public double get_commandId()
    {
        return m_commandId;
    }

    public void set_attr1(String attr1)
    {
        m_attr1 = attr1;
    }

    public void set_attr2(String attr2)
    {
        m_attr2 = attr2;
    }

    public void set_attr3(String attr3)
    {
        m_attr3 = attr3;
    }

    public void set_attr4(String attr4)
    {
        m_attr4 = attr4;
    }

    public void set_attr5(String attr5)
    {
        m_attr5 = attr5;
    }

    public String get_owner()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_owner()");
        return "";
    }

    public String get_table()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_table()");
        return "";
    }

    /**
     * True for exactly twelve ids, including CREATE_INDEX_COMMAND_ID 2, DROP_INDEX_COMMAND_ID 17
     * and GATHER_INDEX_STATISTICS_COMMAND_ID 29; 28 returns false. The test uses exact equality,
     * so 2.0 matches and 2.5 does not.
     */
    protected static boolean isIndexCommand(double commandId)
    {
        return commandId == 2D || commandId == 5D || commandId == 8D || commandId == 10D || commandId == 11D || commandId == 12D || commandId == 13D || commandId == 17D || commandId == 20D || commandId == 29D || commandId == 39D || commandId == 45D;
    }

    public String get_object()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_object()");
        return "";
    }

    public String get_indexType()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_indexType()");
        return "";
    }

    public String get_indexType4Display()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_indexType()");
        return "";
    }

    public String get_partitionType()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_partitionType()");
        return "NONE";
    }

    public String get_partitionTypeForDisplay()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_partitionTypeForDisplay()");
        return "N/A";
    }

    public String get_indexColumnsForDisplay()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_indexColumnsForDisplay()");
        return "";
    }

    public String get_indexColumns()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_indexColumns()");
        return "";
    }

    public void set_commandScript(String commandScript)
    {
        m_commandScript = commandScript;
    }

    /**
     * Null and empty both map to the NOT_AVAILABLE text, so callers always receive a displayable
     * string; AcceptSqlProfileAction overrides this to build a script when none is stored.
     */
    public String get_commandScript()
    {
        if(m_commandScript == null || m_commandScript.length() == 0)
            return AdvisorConstants.NOT_AVAILABLE;
        else
            return m_commandScript;
    }

    public String get_indexUnique()
    {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In " + getClass().getName() + " get_indexUnique()");
        return "N";
    }

    /**
     * Fields are protected so that subclasses such as AcceptSqlProfileAction can read the
     * attributes directly when they build scripts and object names.
     */
    protected String m_evaluationEnabled;
    protected long m_statementId;
    protected String m_command;
    protected double m_commandId;
    protected String m_attr1;
    protected String m_attr2;
    protected String m_attr3;
    protected String m_attr4;
    protected String m_attr5;
    protected String m_commandScript;
    protected String m_message;
}
