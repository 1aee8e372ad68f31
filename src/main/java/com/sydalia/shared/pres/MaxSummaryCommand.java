package com.sydalia.shared.pres;

/**
 * 
 * max summary pres function, resolved to a constant true condition
 * 
 * 
 */
public class MaxSummaryCommand
{
	/**
	 * The expression and level are stored, but the result never depends on them.
	 */
	String m_expression;
	String m_maxSumLevel;

    /**
	 * @param expression
	 */
	public MaxSummaryCommand(String expression, String sumLevel)
	{
		m_expression = expression;
		m_maxSumLevel = sumLevel;
	}

    /**
     * always returns the constant condition 1 = 1
     */
    public String getDbmsSpecificFunction(String dbms, String version)
    {		
    		// The output is padded with spaces so it can be spliced directly into a WHERE clause.
    		String Command = " 1 = 1 ";

        return Command;
    }

}
