/*
 * Builds the SQL text for the first expression modulo the second. Both operands are stored
 * upper-cased at construction, and the dbms name picks between the % operator and a MOD(...) call.
 * Any other dbms name raises a PresException.
 */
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
        
	// Upper-casing happens once here, so every branch emits the same text, including any quoted
	// literal inside the operands.
	this.firstExp = EnhancedString.upper(inputFirstExp);
    this.secondExp = EnhancedString.upper(inputSecondExp);
}
    
public String getDbmsSpecificFunction(String dbms, String version) throws PresException {
        
        // No parentheses are added, so an operand like a+b gives A+B%C; callers must parenthesize
        // compound operands.
        if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa")) {
            return this.firstExp+"%"+this.secondExp;
        }

        else if (dbms.equalsIgnoreCase("oracle")) {
            // For example, a and 7 give MOD(A,7).
            return "MOD("+this.firstExp+","+this.secondExp+")";
        }

        else if (dbms.equalsIgnoreCase("udb")) {
            return this.firstExp+"%"+this.secondExp;
        }
        else if (dbms.equalsIgnoreCase("hsql")) {
            return "MOD("+this.firstExp+","+this.secondExp+")";
        }
        else {
                // dbms not supported
                throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
        }
}

}
