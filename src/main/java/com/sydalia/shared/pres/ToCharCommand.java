/*
 * Produces SQL that converts an expression to character text, with an optional length.
 * SyntaxParser picks the one- or two-argument constructor from the number of parsed String
 * parameters.
 */
package com.sydalia.shared.pres;

public class ToCharCommand {
  private String expression;
  private String length;

  public ToCharCommand(String inputExpression)
  {
    expression = inputExpression;
  }

  public ToCharCommand(String inputExpression, String inputLength)
  {
    expression = inputExpression;
    length = inputLength;
  }

  public String getDbmsSpecificFunction(String dbms, String version) throws PresException
  {

    // With no length, getLength returns an empty string, so mssql gives CAST(id AS VARCHAR); with
    // length "10" it gives CAST(id AS VARCHAR(10)). For asa and hsql, a length makes getLength
    // throw.
    if ((dbms.equalsIgnoreCase("mssql"))||(dbms.equalsIgnoreCase("asa")) || (dbms.equalsIgnoreCase("hsql")))
      return "CAST("+expression+" AS VARCHAR" + getLength(dbms) + ")";
    else if (dbms.equalsIgnoreCase("oracle"))
      if(length == null)
        return "TO_CHAR("+expression+")";
      else
      	return "CAST("+expression+" AS VARCHAR" + getLength(dbms) + ")";
    else if (dbms.equalsIgnoreCase("udb"))
      return "TO_CHAR("+expression+getLength(dbms)+")";
	else
	{
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }

  private String getLength(String dbms) throws PresException
  {
    if(length== null)
    	return ("");
    
	if ((dbms.equalsIgnoreCase("mssql")) || (dbms.equalsIgnoreCase("oracle")))
		return ("(" + length + ")");
	else if (dbms.equalsIgnoreCase("udb"))
      return ("("+length+")");
	else
	{
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }
}
