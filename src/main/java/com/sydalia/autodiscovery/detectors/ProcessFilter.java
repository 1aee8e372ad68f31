/*
 * Carries three process filter strings and renders them as keyword lines: an include pattern on
 * the command line, an exclude pattern on the command line and a process-name pattern. Equality
 * compares all three strings, with null matching only null. The hash is built from the same three
 * values, so equal filters hash alike.
 */
package com.sydalia.autodiscovery.detectors;

public class ProcessFilter
{
    /**
     * The constructor always overwrites these defaults and may store null; every method below
     * tolerates null.
     */
    private String m_commandLineFilter="";
    private String m_commandLineExcludeFilter="";
    private String m_processNameFilter="";

    static public final String PROCESS_NAME_FILTER = "PROCESS_NAME_FILTER";
    static public final String COMMAND_LINE_FILTER = "COMMAND_LINE_FILTER";
    /**
     * These keyword constants are written as the prefix of each toString line.
     */
    static public final String COMMAND_LINE_EXCLUDE = "COMMAND_LINE_EXCLUDE_FILTER";

    public ProcessFilter(String commandLineFilter, String processNameFilter, String commandLineExclude)
    {
        m_commandLineFilter = commandLineFilter;
        m_processNameFilter = processNameFilter;
        m_commandLineExcludeFilter = commandLineExclude;
    }

    public void setCommandLineFilter( String commandLineFilter )
    {
        m_commandLineFilter = commandLineFilter;
    }


    public void setCommandLineExclude( String commandLineExclude )
    {
        m_commandLineExcludeFilter = commandLineExclude;
    }


    public void setProcessNameFilter( String processNameFilter )
    {
        m_processNameFilter = processNameFilter;
    }


    public String getProcessNameFilter()
    {
        return m_processNameFilter;
    }


    public String getCommandLineFilter()
    {
        return m_commandLineFilter;
    }


    public String getCommandLineExclude()
    {
        return m_commandLineExcludeFilter;
    }

    @Override
    public boolean equals(final Object obj)
    {
        boolean result;
        if(obj instanceof ProcessFilter)
        {
            final ProcessFilter processFilter2 = (ProcessFilter)obj;
            final String commandLineFilter2 = processFilter2.getCommandLineFilter();
            final String processNameFilter2 = processFilter2.getProcessNameFilter();
            final String commandLineExclude2 = processFilter2.getCommandLineExclude();

            // A null filter equals only a null filter, as toString also accepts null.
            result = (m_commandLineFilter == null ? commandLineFilter2 == null : m_commandLineFilter.equals(commandLineFilter2)) &&
                     (m_processNameFilter == null ? processNameFilter2 == null : m_processNameFilter.equals(processNameFilter2)) &&
                     (m_commandLineExcludeFilter == null ? commandLineExclude2 == null : m_commandLineExcludeFilter.equals(commandLineExclude2));


        }
        else
        {
            result = false;
        }

        return result;
    }



    @Override
    public int hashCode()
    {
         // String concatenation turns a null filter into the text null, so nulls hash without
         // error. For example, the constructor arguments ("java", "", null) hash the text "java
         // null".
         return (getCommandLineFilter() + " " + getProcessNameFilter() + " " + getCommandLineExclude()).hashCode();
    }



    @Override
    public String toString()
    {
        // Builds one line per non-null, non-empty filter in the fixed order include, exclude,
        // name. For example, include "java" and name "httpd" give COMMAND_LINE_FILTER java, a
        // newline, then PROCESS_NAME_FILTER httpd. An all-empty filter gives an empty string.
        StringBuffer resultStr = new StringBuffer("");

        if ( ! ( (m_commandLineFilter == null) || (m_commandLineFilter.equals("")) ) )
            resultStr.append(COMMAND_LINE_FILTER + " " + m_commandLineFilter);

        if ( !( (m_commandLineExcludeFilter == null) || (m_commandLineExcludeFilter.equals("")) ) )
        {
            // A separator is added only when a previous line exists, so the text never starts or
            // ends with a newline.
            if(resultStr.length() > 0)
                resultStr.append("\n");
            resultStr.append(ProcessFilter.COMMAND_LINE_EXCLUDE + " " + m_commandLineExcludeFilter);
        }

        if ( ! ( (m_processNameFilter == null) || (m_processNameFilter.equals("")) ) )
        {
            if(resultStr.length() > 0)
                resultStr.append("\n");
            resultStr.append(ProcessFilter.PROCESS_NAME_FILTER + " " +  m_processNameFilter );
        }
        return resultStr.toString();
    }

}
