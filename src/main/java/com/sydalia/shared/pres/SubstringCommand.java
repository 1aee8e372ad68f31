/*
 * Renders a PRES substring(text, start, length) call as SUBSTR or SUBSTRING, depending on the
 * dbms, and passes the three expressions through in the same order.
 */
package com.sydalia.shared.pres;

public class SubstringCommand
{
	private String firstExp;

	private  String secondExp;

	private  String thirdExp;

	public SubstringCommand (String inputFirstExp, String inputSecondExp, String inputThirdExp)
	{
		this.firstExp = inputFirstExp;
		this.secondExp = inputSecondExp;
		this.thirdExp = inputThirdExp;
	}

  public String getDbmsSpecificFunction(String dbms, String version) throws PresException
  {

    if (dbms.equalsIgnoreCase("oracle"))
      return "SUBSTR("+this.firstExp+" ,"+this.secondExp+" ,"+this.thirdExp+")";
    else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
      return "SUBSTRING("+this.firstExp+" ,"+this.secondExp+" ,"+this.thirdExp+")";
    else if (dbms.equalsIgnoreCase("udb"))
      return "SUBSTR("+this.firstExp+" ,"+this.secondExp+" ,"+this.thirdExp+")";
	else
	{
		// Reached for any dbms name other than oracle, udb, mssql, asa or hsql, all matched
		// without regard to case; the translated message receives that name.
		throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[]{dbms}));
	}
  }
}
