package com.sydalia.shared.pres;

/**
 * 
 * The PRES function command generates a NULL value if expression1 equals
 * expression2; otherwise it returns expression1.
 * 
 *
 */
public class NullifCommand {

	private String firstExp;
	private String secondExp;
	
	public NullifCommand(String inputFirstExp, String inputSecondExp) {
		firstExp = inputFirstExp;
		secondExp = inputSecondExp;
	}
	
    public String getDbmsSpecificFunction(String dbms, String version) {

    if (dbms.equalsIgnoreCase("oracle")) {
			// The DECODE form matches NULL to NULL, so a NULL firstExp with a NULL secondExp
			// yields NULL.
			return "DECODE("+this.firstExp+","+this.secondExp+",NULL,"+this.firstExp+")";			
		}
        else if (dbms.equalsIgnoreCase("hsql")) {
            // HSQLDB is given CASEWHEN instead of NULLIF.
            return "CASEWHEN("+this.firstExp+"="+this.secondExp+",NULL,"+this.firstExp+")";         
        }
    	else
    	{
    			// Every other dbms name falls through here, with no error raised for unknown ones.
    			return "NULLIF("+this.firstExp+","+this.secondExp+")";
    	}
	}

}
