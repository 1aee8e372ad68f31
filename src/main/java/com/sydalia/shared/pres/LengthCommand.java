package com.sydalia.shared.pres;

/**
 * return the string length
 */

public class LengthCommand
{    
    private String firstExp;

    public LengthCommand(String inputFirstExp)
    {
        firstExp = inputFirstExp;
    }
    
	/**
	 * get the dbms specific length function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return dbms specific length function
	 * @throws PresException
	 */
    public String getDbmsSpecificFunction(String dbms, String version) throws PresException
    {
        if (dbms.equalsIgnoreCase("oracle"))
        {
            return "LENGTH(" + firstExp + ")";
        }
        
        // SQL Server uses LEN, which ignores trailing blanks, unlike LENGTH.
        if (dbms.equalsIgnoreCase("mssql"))
        {
            return "LEN(" + firstExp + ")";
        }

        if (dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
        {
            return "LENGTH(" + firstExp + ")";
        }
        
        if (dbms.equalsIgnoreCase("udb"))
        {
            return "LENGTH(" + firstExp + ")";
        }
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));        
    }
}
