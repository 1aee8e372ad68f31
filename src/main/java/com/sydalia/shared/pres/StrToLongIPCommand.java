/*
 * Generates SQL that turns a dotted IPv4 string into its numeric value, a*16777216 + b*65536 +
 * c*256 + d, where 16777216 and 65536 are 256 cubed and 256 squared. Each octet is cut out by
 * finding the dots in the text, so firstExp is pasted into the SQL many times. A main method
 * prints the SQL produced from a sample query for two dbms names.
 */
package com.sydalia.shared.pres;

public class StrToLongIPCommand
{
	private String firstExp;

	public StrToLongIPCommand (String inputFirstExp)
	{
		this.firstExp = inputFirstExp;
	}

	public String getDbmsSpecificFunction (String dbms, String version) throws PresException
	{
		if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
		{
			return "to_number(substr(" + this.firstExp + ",1,instr(" + this.firstExp + ",'.',1,1)-1)) * 16777216 +"
			+ 	   "to_number(substr(" + this.firstExp + ",instr(" + this.firstExp + ",'.',1,1)+1,instr(" + this.firstExp + ",'.',1,2)-instr(" + this.firstExp + ",'.',1,1)-1)) * 65536 +"
			+ 	   "to_number(substr(" + this.firstExp + ",instr(" + this.firstExp + ",'.',1,2)+1,instr(" + this.firstExp + ",'.',1,3)-instr(" + this.firstExp + ",'.',1,2)-1)) * 256 +"
			+ 	   "to_number(substr(" + this.firstExp + ",instr(" + this.firstExp + ",'.',1,3)+1))";
		}
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa"))
		{
			// charindex takes a start position but no occurrence count, so calls are nested to
			// reach the second and third dots. BIGINT keeps the sum from overflowing a 32-bit int
			// when the first octet is 128 or more.
			return "cast(left(" + this.firstExp + ", charindex('.'," + this.firstExp + ")-1) AS BIGINT) * 16777216 +" + 
				"cast(right(left(" + this.firstExp + ", charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1)-1),len(left(" + this.firstExp + ", charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1)-1))-charindex('.'," + this.firstExp + "))  " 
				+ "AS BIGINT) * 65536 +" + 
				"cast(right(left(" + this.firstExp + ",charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1)+1)-1),len(left(" + this.firstExp + ",charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1)+1)-1))-charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1))  " 
				+ "AS BIGINT) * 256 +" + 
				"cast(right(" + this.firstExp + ", len(" + this.firstExp + ")-charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ",charindex('.'," + this.firstExp + ")+1)+1)) AS BIGINT)";
		}
		else
		{
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		}
	}
	
	/**
	 * Testing
	 */
	public static void main(String[] args) 
	{
		try
		{
			// Demonstration to test this PRES syntax on both SQL Server and Oracle.
			String SQLCommand = "select {pss str_to_long_ip({pss long_ip_to_str(167837762)})} as a {pss from_dual()}"; 
			// Runs the full SyntaxParser substitution, so the nested long_ip_to_str and from_dual
			// names must also resolve through the PRES configuration.
			SyntaxParser parser = new SyntaxParser();
			System.out.println("SQL Server:\n" + parser.substitutePresCommands(SQLCommand, "MSSQL" , "8"));				      
			System.out.println("\nOracle:\n" + parser.substitutePresCommands(SQLCommand, "ORACLE", "8"));			
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
	}
}
