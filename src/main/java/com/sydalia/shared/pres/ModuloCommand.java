package com.sydalia.shared.pres;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * 
 * Returns the result of the first expression modulo the second expression
 * 
 *
 */
public class ModuloCommand {

private String firstExp;
private String secondExp = null;

public ModuloCommand(String inputFirstExp, String inputSecondExp) {
        
	// Both operands are upper-cased, which also changes any quoted literals inside them.
	this.firstExp = EnhancedString.upper(inputFirstExp);
    this.secondExp = EnhancedString.upper(inputSecondExp);
}
    
public String getDbmsSpecificFunction(String dbms, String version) {
        
        if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa")) {
            return this.firstExp+"%"+this.secondExp;
        }

        else if (dbms.equalsIgnoreCase("oracle")) {
            return "MOD("+this.firstExp+","+this.secondExp+")";
        }

        else if (dbms.equalsIgnoreCase("udb")) {
            return this.firstExp+"%"+this.secondExp;
        }
        else {
                // For hsql and any other dbms, null is returned instead of an exception being
                // thrown.
                return null;
        }
}

}
