package com.sydalia.shared.pres;

/**
 * Generates a log 10 of a number
 * 
 * 
 */
public class Log10Command
{
    private String exp;

    public Log10Command(String inputExp)
    {
        exp = inputExp;
    }

    /**
     * get the dbms specific log10 function
     * 
     * @param dbms - the dbms name
     * @param version - the dbms version to get the command
     * @return the string representation
     */
    public String getDbmsSpecificFunction(String dbms, String version)
    {
        // Oracle has only the two-argument LOG(base, x); the other dbms are assumed to provide
        // LOG10.
        if (dbms.equalsIgnoreCase("oracle"))
            return "LOG(10, " + exp + ")";
        else
            return "LOG10(" + exp + ")";
    }

}
