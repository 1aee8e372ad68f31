package com.sydalia.shared.pres;

/**
 * Returns the first expression if it is not NULL, otherwise the second expression.
 */
public class NvlCommand {

	private String firstExp;
	private String secondExp;
	
	public NvlCommand(String inputFirstExp, String inputSecondExp) {
		firstExp = inputFirstExp;
		secondExp = inputSecondExp;
	}
	
    public String getDbmsSpecificFunction(String dbms, String version) {
	    
		// Every name other than Oracle falls through to COALESCE, with no error raised.
		if (dbms.equalsIgnoreCase("oracle")) {
				return "NVL("+this.firstExp+","+this.secondExp+")";			
		}
    	else
    	{
    			return "COALESCE("+this.firstExp+","+this.secondExp+")";
    	}
	}
}
