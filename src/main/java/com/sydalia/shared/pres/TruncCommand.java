/*
 * Maps a PRES trunc(value, places) call to the truncation SQL of each dbms, and throws
 * PresException for any other dbms name.
 */
package com.sydalia.shared.pres;

public class TruncCommand {
  private String firstExp;
  private String secondExp;

  public TruncCommand(String inputFirstExp, String inputSecondExp)
  {
    firstExp = inputFirstExp;
    secondExp = inputSecondExp;
  }

  public String getDbmsSpecificFunction(String dbms, String version) throws PresException
  {
    if (dbms.equalsIgnoreCase("oracle")) {
      return "trunc("+firstExp+", "+secondExp+")";
    }
    else if (dbms.equalsIgnoreCase("udb")) {
      return "trunc("+firstExp+", "+secondExp+")";
    }

    else if (dbms.equalsIgnoreCase("mssql")) {
      // A non-zero third argument makes SQL Server's round truncate instead of rounding, so
      // round(1.29, 1, 1) gives 1.20.
      return "round("+firstExp+", "+secondExp+", 1)";
    }
    else if ((dbms.equalsIgnoreCase("asa")) || (dbms.equalsIgnoreCase("hsql"))) {
      // ASA uses truncnum and HSQL uses truncate, both of which truncate rather than round.
      return (dbms.equalsIgnoreCase("asa") ? "truncnum(" : "truncate(")+firstExp+", "+secondExp+")";
    }
	else
	{
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }


}
