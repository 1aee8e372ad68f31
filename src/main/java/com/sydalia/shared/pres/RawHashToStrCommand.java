/*
 * Builds SQL that shows a hex string expression as four dot-separated decimal groups on Oracle;
 * every other dbms name, known or not, gets the expression back unchanged.
 */
package com.sydalia.shared.pres;

public class RawHashToStrCommand {
  private String firstExp;

  public RawHashToStrCommand(String inputFirstExp) {
    this.firstExp = inputFirstExp;

  }

  public String getDbmsSpecificFunction(String dbms, String version)
  {
    String returnStr = "";
    if(dbms.equalsIgnoreCase("oracle"))
    {
      // Characters 1-16 form four 4-digit hex groups, each converted and left-padded to five
      // digits: a group 'ff00' becomes 65280, and '000a' becomes '00010'.
      returnStr = "lpad(to_number(substr("+firstExp+",1 ,4),'xxxx'),5,'0') || '.' || " +
		                      "lpad(to_number(substr("+firstExp+",5 ,4),'xxxx'),5,'0') || '.' || " +
                          "lpad(to_number(substr("+firstExp+",9 ,4),'xxxx'),5,'0') || '.' || " +
		                      "lpad(to_number(substr("+firstExp+",13,4),'xxxx'),5,'0')";

    }
    else
    {
      returnStr = firstExp;
    }

   return returnStr;

  }


}
