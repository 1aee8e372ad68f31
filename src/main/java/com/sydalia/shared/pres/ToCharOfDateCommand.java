/*
 * Formats a date expression as text. It uses CONVERT style codes on mssql, asa and hsql, and a
 * fixed TO_CHAR mask on oracle and udb; any other dbms name throws PresException.
 */
package com.sydalia.shared.pres;

public class ToCharOfDateCommand {
  private String expression;

  public ToCharOfDateCommand(String inputExpression)
  {
    this.expression = inputExpression;
  }

  public String getDbmsSpecificFunction(String dbms, String version) throws PresException
  {
    if (dbms.equalsIgnoreCase("mssql"))
      return "CONVERT(VARCHAR,"+expression+", 21)";
    else if ((dbms.equalsIgnoreCase("asa")) || (dbms.equalsIgnoreCase("hsql")))
      return "CONVERT(VARCHAR,"+expression+", 121)";
    else if (dbms.equalsIgnoreCase("oracle"))
      return "TO_CHAR("+expression+", 'YYYY-MM-DD HH24:MI:SS')";
    else if (dbms.equalsIgnoreCase("udb"))
      return "TO_CHAR("+expression+", 'YYYY-MM-DD HH24:MI:SS')";
	else
	{
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }
}
