package com.sydalia.sap.focalpoint.settingsdialogs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * This class is the common super-class for all custom Java commands to be performed 
 * as part of a settings dialog operation. A command class is named in the dialog's 
 * resource file, instantiated by its class name and executed before the SQL 
 * statements of the operation.<br><br>
 */
public abstract class DialogCmd {

	/**
	 * Executes the custom command.<br><br>
	 * 
	 * @param con The connection shared by all Java commands of the currently processed 
	 * 			dialog operation. Auto-commit is off; the connection is committed after 
	 * 			all commands succeed and rolled back when an SQLException is thrown.
	 * @param values A map of the main values of the dialog, keyed by their names, 
	 * 			including values translated from logical and internal names while 
	 * 			building the main statements.<br><br>
	 *  
	 * @throws SQLException On a database failure; causes a rollback of the operation.<br><br>
	 * 			
	 */
	public abstract void execute(Connection con, Map values) throws SQLException;
	
	
}
