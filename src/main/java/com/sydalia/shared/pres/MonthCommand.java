package com.sydalia.shared.pres;

/**
 * 
 * Returns the month of a date represented as an integer between 1 and 12.
 * 
 *
 */
public class MonthCommand {

private String firstExp;

public MonthCommand(String inputFirstExp) {
	firstExp = inputFirstExp;
}

	/**
	 * Returns the month of a date represented as an integer between 1 and 12 by dbms specific
	 * @param dbms- the DBMS
	 * @param version - the version
	 * @return - the month of a date represented as an integer between 1 and 12
	 * @throws PresException 
	 */
public String getDbmsSpecificFunction(String dbms, String version) throws PresException
{
        
        if (dbms.equalsIgnoreCase("oracle")) {
			// TO_CHAR gives "01".."12", and the cast turns it into a number 1..12.
			return "CAST(TO_CHAR ("+this.firstExp+", 'MM') AS NUMBER(2))";
        }

        else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql")) {

			return "MONTH("+this.firstExp+")";
        }

        else if (dbms.equalsIgnoreCase("udb")) {
            return "MONTH("+this.firstExp+")";
        }
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	
}

}
