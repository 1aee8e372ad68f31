package com.sydalia.shared.pres;

import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.pw.HourOfOffSet;

/**
 * converts a GMT time expression to local time by adding the local offset
 * 
 * 
 */
public class GMTToLocalCommand
{

    String m_expression;
    String m_sumLevel;

    /**
     * @param expression
     */
    public GMTToLocalCommand(String expression, String sumLevel)
    {
        m_expression = expression;
        m_sumLevel = sumLevel;      

        // The shift is applied only for summary levels whose enum is below 30; other levels pass
        // the expression through unchanged.
        if (StatisticsTable.getLevelEnum(sumLevel) < 30)
        {
            // offset of the local time zone from GMT, in hours
            float timeDifference = HourOfOffSet.getHourOfOffSet();
            
            // shift the expression by the offset in minutes using {pss dateadd}
            m_expression = "{pss dateadd(minute," + (timeDifference * 60) + "," + expression + "  )}";
        }
    }

    /**
     * Gets the expression converted to local time, as built by the constructor
     */
    public String getDbmsSpecificFunction(String dbms, String version)
    {
        // The dbms and version are ignored; the shift is already fixed when the command is
        // constructed.
        return m_expression;
    }

}
