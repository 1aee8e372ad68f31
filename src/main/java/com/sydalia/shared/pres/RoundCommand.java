/*
 * Maps a PRES round(value, places) call to the rounding SQL of each supported dbms, and throws
 * PresException for any other dbms name.
 */
package com.sydalia.shared.pres;

public class RoundCommand
{
	private String firstExp;

	private String secondExp;

	public RoundCommand (String inputFirstExp, String inputSecondExp)
	{
		this.firstExp = inputFirstExp;
		this.secondExp = inputSecondExp;
	}

	public String getDbmsSpecificFunction (String dbms, String version) throws PresException
	{
		// The mssql, asa and hsql branch casts to numeric(20, secondExp), for example cast(price
		// as numeric(20,2)), so secondExp must be an integer literal there.
		if (dbms.equalsIgnoreCase("oracle"))
			return "ROUND(" + this.firstExp + "," + this.secondExp + ")";
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
			return "cast(" + this.firstExp + " as numeric(20," + this.secondExp + "))";
		else if (dbms.equalsIgnoreCase("udb"))
			return "ROUND(" + this.firstExp + "," + this.secondExp + ")";
		else
		{
			throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
		}
    }
}
