/*
 * Turns a PRES to_date(text, format) call into dbms-specific SQL, where the format argument
 * arrives as a quoted SQL literal.
 */
package com.sydalia.shared.pres;

public class ToDateCommand {
  private String firstExp;
  private String secondExp;

  public ToDateCommand(String inputFirstExp, String inputSecondExp)
  {
    firstExp = inputFirstExp;
    secondExp = inputSecondExp;
  }

  //1.This needs to be generalized.
  //2.What happens if a dbms supports this function, but the version doesn't?
  public String getDbmsSpecificFunction(String dbms, String version) throws PresException {

    if (dbms.equalsIgnoreCase("oracle") || dbms.equalsIgnoreCase("udb"))
    {
      // Drops everything from the first dot on and re-adds the closing quote, so 'YYYY-MM-DD
      // HH24:MI:SS.mmm' becomes 'YYYY-MM-DD HH24:MI:SS'. This overwrites the field, so later calls
      // see the shortened mask.
      if (secondExp.indexOf(".") > 0)
      {
    	  secondExp = secondExp.substring(0, secondExp.indexOf(".")) + "'";
      }
      return "TO_DATE ("+firstExp+" , "+secondExp+")";
    }
    else if ((dbms.equalsIgnoreCase("asa")) || (dbms.equalsIgnoreCase("mssql")) || (dbms.equalsIgnoreCase("hsql")))
    {
      // Only these two exact literals, quotes and case included, are accepted; they map to CONVERT
      // styles 120 and 121.
      if (secondExp.equals("'YYYY-MM-DD HH24:MI:SS'"))
      {
        return "CONVERT (datetime, "+firstExp+", 120)";
      }
      else if (secondExp.equals("'YYYY-MM-DD HH24:MI:SS.mmm'"))
      {
        return "CONVERT (datetime, "+firstExp+", 121)";
      }
      else
      {
    	  throw new PresException("Unsupported date format");
      }
    }
	else
	{
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }

}
