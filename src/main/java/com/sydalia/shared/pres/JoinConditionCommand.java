package com.sydalia.shared.pres;

import com.sydalia.shared.dbms.utils.MultiLevelVersion;

/**
 * JoinConditionCommand creates a join condition
 * 
 * 
 */
public class JoinConditionCommand
{

    private String m_firstExp;

	public JoinConditionCommand(String inputFirstExp)
	{
		m_firstExp = inputFirstExp;
	}
	/**
	 * get the join condition for Oracle 8.x, or 1=1 for any other dbms or version.
	 * @param dbms- the DBMS
	 * @param version - the version
	 * @return - the join condition for Oracle 8.x, otherwise 1=1
	 * @throws PresException 
	 */
    public String getDbmsSpecificFunction(String dbms, String version) throws PresException
    {
        if (dbms.equalsIgnoreCase("oracle"))
        {
        	// An unparsable version string is wrapped in a PresException.
        	try
        	{
          	 	MultiLevelVersion mlv = new MultiLevelVersion(version);
        		// Only Oracle 8 through 8.9 get the real condition; other versions and dbms get
        		// the no-op condition "1=1".
        		if (mlv.isBetween(new MultiLevelVersion("8"), new MultiLevelVersion("8.9")))
              		return m_firstExp;
        		else 
              		return "1=1";
        	}
        	catch (Exception e)
        	{
        		throw new PresException("Invalid version " + version, e);
        	}
        }
        else
            return "1=1";
    }
}
