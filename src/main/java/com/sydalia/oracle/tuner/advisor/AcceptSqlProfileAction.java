/*
 * Represents an advisor action that accepts a SQL profile. It blanks the index, owner and table
 * fields and reports attr1 as its object. Its command script uses a stored script when one is set,
 * and otherwise builds one.
 */
package com.sydalia.oracle.tuner.advisor;

public class AcceptSqlProfileAction extends AdvisorAction
{

    public AcceptSqlProfileAction()
    {
    }

    public String get_commandForDisplay()
    {
        return "Accept SQL Profile";
    }

    public String get_indexColumns()
    {
        return "";
    }

    public String get_owner()
    {
        return "";
    }

    public String get_table()
    {
        return "";
    }

    public String get_object()
    {
        return m_attr1;
    }

    public String get_commandScript()
    {
        if(m_commandScript != null && m_commandScript.length() > 0)
            return m_commandScript;
        else
        {
            // The match on attr3 ignores case. With attr1 "T1", the result is execute
            // dbms_sqltune.accept_sql_profile(task_name => 'T1', replace => TRUE).
            if(m_attr3.compareToIgnoreCase("SQL PROFILE") == 0)
            {
                StringBuffer createIndexDDL = new StringBuffer();
                createIndexDDL.append("execute dbms_sqltune.accept_sql_profile(task_name => '");
                createIndexDDL.append(m_attr1);
                createIndexDDL.append("', replace => TRUE)");
                return createIndexDDL.toString();
            } else
            {
                return AdvisorConstants.NOT_AVAILABLE;
            }
        }
    }
}
