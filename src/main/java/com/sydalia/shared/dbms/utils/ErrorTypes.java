package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.string.EnhancedString;

/**
 * ErrorTypes is used to test SQL vendor-specific error code return
 * values for when conditions like "CREATE TABLE IF NOT EXISTS" 
 * are needed but not supported by the SQL vendor.
 * <p> 
 * The checks in this class are highly (hand crafted) dependent
 * upon the specific SQL statement.
 * <p>
 * <b>NOTE: This class must always be updated for each new DBMS 
 * supported by the PwDbA package_db_access</b>.
 *
 */
public class ErrorTypes
{

    //
    // make sure we have an acceptable install statement error
    //
    public static boolean isAlreadyExists(String dbms, String version,
    			String statement, int errorCode) 
    			throws InvalidDbmsTypeException
    {
    	// Matching below is on upper-cased text with indexOf, so a keyword anywhere in the
    	// statement counts, including inside names or string literals. A null statement is passed
    	// straight to upper.
    	String convertedStatement = EnhancedString.upper(statement);
    	
    	// The dbms name is compared case-insensitively. A null dbms throws NullPointerException
    	// here rather than InvalidDbmsTypeException.
    	if (dbms.equalsIgnoreCase("oracle"))
    	{
	    	//
	    	// ORACLE Error Check
	    	//
	    	if (convertedStatement.indexOf("CREATE TABLE ") != -1
	    		|| convertedStatement.indexOf("CREATE GLOBAL TEMPORARY TABLE ") != -1)
	    	{
	    		// Every branch answers true only for the one error code listed. Any other code,
	    		// including 0, means the statement failed for some other reason.
	    		if (errorCode == 955)  // Table,view,synonym already exists
	    			return true;
	    		else
	    			return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE INDEX ") != -1
	    		|| convertedStatement.indexOf("CREATE UNIQUE INDEX ") != -1)
	    	{
	    		if (errorCode == 955)  // Name already used by an object
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE VIEW ") != -1)
	    	{	
	    		if (errorCode == 955)  // Name already used by an object
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE SEQUENCE ") != -1)
	    	{
	    		if (errorCode == 955)  // Name is already being used by sequence
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE TABLESPACE ") != -1
		    	|| convertedStatement.indexOf("CREATE TEMPORARY TABLESPACE ") != -1)
	    	{
	    		// Tablespaces report their own "already exists" code, not the generic 955 used for
	    		// tables, indexes, views, sequences and synonyms.
	    		if (errorCode == 1543)
	    		{
	    			//
	    			// ORA-01543: tablespace 'PRE_TOOLS_DATA' already exists
	    			//
					return true;
				}
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE USER ") != -1)
	    	{
				// CREATE USER has its own code as well, so it cannot share the 955 branches.
				if (errorCode == 1920) // User already exists
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE SYNONYM ") != -1)
	    	{
	    		// Branches are tried in order and the first match wins. Put narrower keyword tests
	    		// before broader ones that also contain them.
	    		if (errorCode == 955)  // Name already used by an object
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE PUBLIC SYNONYM ") != -1)
	    	{
	    		// "CREATE SYNONYM " is not a substring of "CREATE PUBLIC SYNONYM ", so public
	    		// synonyms reach this branch.
	    		if (errorCode == 955)  // Name already used by an object
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("PRIMARY KEY") != -1)
	    	{
	    		// Two codes pass for primary-key ALTERs: one for adding a second key and one for
	    		// dropping a key that is absent. This lets a rerun tolerate either direction.
	    		if (errorCode == 2260)  // CONSTRAINT TABLE HAS ONLY ONE PRIMARY KEY
					return true;
	    		else if (errorCode == 2441)  // CANNOT DROP NON-EXISTENT PRIMARY KEY
    				return true;
    			else 
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("FOREIGN KEY") != -1)
	    	{
	    		// Statements that name both a primary key and a foreign key are caught by the
	    		// primary-key branch above and never reach this one.
	    		if (errorCode == 2275)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("ADD CONSTRAINT") != -1)
	    	{
	    		// Because "ADD CONSTRAINT" also contains "ADD ", this test has to stay ahead of
	    		// the plain ADD branch below.
	    		if (errorCode == 2264)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("ADD ") != -1)
	    	{
	    		// This catches any remaining ALTER TABLE with "ADD ", so it must stay after the
	    		// constraint-specific branches.
	    		if (errorCode == 1430)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("MODIFY ") != -1)
	    	{
	    		if (errorCode == 1442)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("DROP COLUMN") != -1)
	    	{
	    		// DROP COLUMN is allowed here even though the method is about "already exists". A
	    		// rerun that finds the column already gone counts as acceptable.
	    		if (errorCode == 904)  // Column does not exist.
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE DATABASE LINK") != -1)
	    	{
	    		if (errorCode == 2011)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("GRANT ") != -1)
	    	{
	    		// GRANT matches anywhere in the text, so any statement that contains "GRANT "
	    		// lands here.
	    		if (errorCode == 990)
	    			return true;
				else
					return false;
	    	}
	    	else
	    		return false;
    	}
    	else if (dbms.equalsIgnoreCase("mssql"))
    	{
	    	//
	    	// ============ MICROSOFT ============
	    	//
	    	if (convertedStatement.indexOf("CREATE TABLE ") != -1)
			{
	    		// SQL Server reports most duplicate object names with this single code.
	    		if (errorCode == 2714)  // There is already an object with the name 'pw111action' in the database.
	    			return true;
				else
					return false;
			}
			else if (convertedStatement.indexOf("CREATE FUNCTION ") != -1
				|| convertedStatement.indexOf("CREATE TRIGGER ") != -1
				|| convertedStatement.indexOf("CREATE VIEW ") != -1
				|| convertedStatement.indexOf("CREATE PROCEDURE ") != -1)
			{
	    		if (errorCode == 2714)  // There is already an object with the name in the database.	
		    		return true;
		    	else
		    		return false;
			}
	    	else if (convertedStatement.indexOf("ALTER DATABASE ") != -1)
	    	{
	    		// Two codes pass for ALTER DATABASE: one for a logical file name already present
	    		// and one for a physical file path already in use.
	    		if (errorCode == 5035)  // The file 'pw_system_data' already exists. Filenames in the sysfiles table must be unique in database 'pw_pre_data'.
		    		return true;
		    	else if (errorCode == 1834)  // The physical name 'C:\MSSQL\data\pw_system_data' is used by another file. You must specify a unique physical name.
		    		return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("ALTER TABLE") != -1
	    		&& convertedStatement.indexOf("ADD CONSTRAINT") != -1)
	    	{
	    		// Any ALTER TABLE with ADD CONSTRAINT stops here. The broader ALTER TABLE branch
	    		// below never sees it, so its index code is not accepted for these statements.
	    		if (errorCode == 547)  // A column PRIMARY KEY constraint is already defined for the table.
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("NONCLUSTERED INDEX ") != -1
	    		|| convertedStatement.indexOf("ALTER TABLE ") != -1
	    		|| convertedStatement.indexOf("CLUSTERED INDEX ") != -1)
	    	{
	    		// Every other ALTER TABLE, plus any CREATE [NON]CLUSTERED INDEX, accepts only the
	    		// duplicate-index code.
	    		if (errorCode == 1913)  // The operation failed because an index or statistics with name '<index_id>' already exists on table 'dbo.<table_name>'
	    			return true;
				else
					return false;
	    	}
	    	else
	    		return false;
    	}
    	else if (dbms.equalsIgnoreCase("hsql"))
    	{
	    	//
	    	// ============ HYPERSONIC ============
	    	//
    		return false;
    	}
	    else if (dbms.equalsIgnoreCase("udb"))
	    {
	    	//
	    	// ============ DB2 - UDB ============
	    	//
	    	return false;    	
	    }
    	else if (dbms.equalsIgnoreCase("mysql"))
    	{
	    	//
	    	// ============ MySQL ============
	    	//
    		return false;
    	}
    	else
    		throw new InvalidDbmsTypeException("Error: Unknown DBMS type \"" 
    					+ dbms + "\".");
    }


    // =======================================================
	// make sure we have an acceptable install statement error
	//
	// NOTE: Errors that are ok for the current install statement
	//
	public static boolean isNotExisting(String dbms, String version,
				  String statement, int errorCode) throws InvalidDbmsTypeException
	{
		// Same substring matching as isAlreadyExists, but these checks accept "does not exist"
		// errors from DROP and DELETE statements.
		String convertedStatement = EnhancedString.upper(statement);
		
		if (dbms.equalsIgnoreCase("oracle"))
    	{
	    	//
	    	// ============ ORACLE ============
	    	//
	    	if (convertedStatement.indexOf("DROP TABLE ") != -1)
	    	{
	    		// Code 942 covers both a missing table and a missing view, so DROP VIEW and DELETE
	    		// FROM reuse it below.
	    		if (errorCode == 942)
	    			return true;
	    		else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP INDEX ") != -1)
	    	{
				if (errorCode == 1418)
					return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP VIEW ") != -1)  
	    	{
	    		if (errorCode == 942)
	    			return true;
				else
					return false;
	    	}
    		else if (convertedStatement.indexOf("DROP SEQUENCE ") != -1)
	    	{
	    		if (errorCode == 2289)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP PROCEDURE ") != -1)  
	    	{
	    		// Code 4043 serves several Oracle object kinds: procedure, package, function,
	    		// directory and Java.
	    		if (errorCode == 4043)
		    		return true;
		    	else
		    		return false;
	    	}
    		else if (convertedStatement.indexOf("DROP PACKAGE ") != -1)  
	    	{
	    		if (errorCode == 4043)
		    		return true;
		    	else
		    		return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP FUNCTION ") != -1)  
	    	{
	    		if (errorCode == 4043)
		    		return true;
		    	else
		    		return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP TRIGGER ") != -1)  
	    	{
	    		if (errorCode == 4080)
		    		return true;
		    	else
		    		return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP SYNONYM ") != -1)  
	    	{
	    		// DROP SYNONYM is tested before DROP PUBLIC SYNONYM. The two substrings do not
	    		// overlap, so their order does not matter.
	    		if (errorCode == 1434)  // private synonym to be dropped does not exist
		    		return true;
		    	else
		    		return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP PUBLIC SYNONYM ") != -1)  
	    	{
	    		if (errorCode == 1432)  // public synonym to be dropped does not exist
		    		return true;
		    	else
		    		return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP TABLESPACE ") != -1)  
	    	{
	    		if (errorCode == 959)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP DIRECTORY ") != -1)  
	    	{
	    		if (errorCode == 4043)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP JAVA ") != -1) 
	    	{
	    		if (errorCode == 4043)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DELETE FROM ") != -1)  
	    	{
	    		if (errorCode == 942)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP USER ") != -1)  
			{
				if (errorCode == 1918)
					return true;
				else
					return false;
			}
	    	else if (convertedStatement.indexOf("DROP CONSTRAINT ") != -1)  
			{
			// This only matches the literal "DROP CONSTRAINT " and not any other ALTER forms.
			if (errorCode == 2443)
	    			return true;
				else
					return false;		
			}
		
			else
				return false;
    	}
    	else if (dbms.equalsIgnoreCase("mssql"))
    	{
	    	//
	    	// ============ MICROSOFT ============
	    	//
	    	if (convertedStatement.indexOf("DROP TABLE ") != -1
				|| convertedStatement.indexOf("DROP TRIGGER ") != -1
				|| convertedStatement.indexOf("DROP FUNCTION ") != -1
				|| convertedStatement.indexOf("DROP VIEW ") != -1
				|| convertedStatement.indexOf("DROP PROCEDURE ") != -1
				|| convertedStatement.indexOf("DROP INDEX ") != -1) 
			{
				// One SQL Server code covers every DROP kind listed, but DROP INDEX is included
				// here too.
				if (errorCode == 3701)
		    		return true;
		    	else
		    		return false;
			}
	    	else if (convertedStatement.indexOf("DELETE FROM ") != -1)  
	    	{
	    		if (errorCode == 208)  // Invalid object name ... .
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP CONSTRAINT ") != -1)
	    	{
	    		if (errorCode == 3727)  // index with name ... not found
	    			return true;
	    		else if (errorCode == 3728)  // constraint with name ... not found
	    			return true;
	    		else
	    			return false;
	    	}
			else
				return false;
    	}
    	else if (dbms.equalsIgnoreCase("hsql"))
    	{
	    	//
	    	// ============ HYPERSONIC ============
	    	//
    		return false;
    	}
	    else if (dbms.equalsIgnoreCase("udb"))
	    {
	    	//
	    	// ============ DB2 - UDB ============
	    	//
	    	if (convertedStatement.indexOf("DROP TABLE ") != -1
	    		|| convertedStatement.indexOf("DROP VIEW ") != -1
	    		|| convertedStatement.indexOf("DROP INDEX ") != -1)
	    	{
	    		// DB2 reports errors as negative SQLCODE values, so the comparison is against
	    		// -204, not 204.
	    		if (errorCode == -204)   //<table-name> IS AN UNDEFINED NAME
	    			return true;
	    		else
	    			return false;
	    	}
	    	else
	    		return false;
	    	
	    }
    	else if (dbms.equalsIgnoreCase("mysql"))
    	{
    	//
    	// ============ MySQL ============
    	//
    		return false;
    	}
    	else
    		throw new InvalidDbmsTypeException("Error: Unknown DBMS type \"" 
    					+ dbms + "\".");
	}
    
    
    // =================================================================
	// make sure we have an acceptable i3 post install statement error
	//
	// NOTE: Errors that are ok for the current install statement
	//
	public static boolean isInstallAcceptable(String dbms, String version,
				  String statement, int errorCode) throws InvalidDbmsTypeException
	{
    	// This is a separate rule set for the post-install phase, so a statement accepted here may
    	// be rejected by the other two methods.
    	String convertedStatement = EnhancedString.upper(statement);
    	if (dbms.equalsIgnoreCase("oracle"))
    	{
	    	//
	    	// ===== ORACLE ======
	    	//
	    	if (convertedStatement.indexOf("CREATE USER ") != -1)
			{
				if (errorCode == 1920) // User exists
					return true;
				else
					return false;
			}
			else if (convertedStatement.indexOf("DROP TABLE ") != -1)
			{
				if (errorCode == 942)  //table or view does not exist
					return true;
				else
					return false;
			}
			else if (convertedStatement.indexOf("GRANT ") != -1)
	    	{
	    		if (errorCode == 990)
	    			return true;
				else
					return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE TABLESPACE ") != -1
		    	|| convertedStatement.indexOf("CREATE TEMPORARY TABLESPACE ") != -1)
	    	{
	    		if (errorCode == 1543)
	    		{
	    			//
	    			// ORA-01543: tablespace 'PRE_TOOLS_DATA' already exists
	    			//
					return true;
				}
				else
					return false;
	    	}
	    	else
	    		return false;
    	}
    	else if (dbms.equalsIgnoreCase("mssql"))
    	{
	    	//
	    	// ===== MICROSOFT ======
	    	//
	    	if (convertedStatement.indexOf("ALTER DATABASE ") != -1)
	    	{
				if (errorCode == 5035)  // The file 'pw_system_data' already exists. Filenames in the sysfiles table must be unique in database 'pw_pre_data'.
		    		return true;
		    	else if (errorCode == 1834)  // The physical name 'C:\MSSQL\data\pw_system_data' is used by another file. You must specify a unique physical name.
		    		return true;
	    		else
	    		{
					return false;
				}
			}
			else if (convertedStatement.indexOf("ALTER TABLE ") != -1)
	    	{
	    		// Three codes are tolerated for any ALTER TABLE: an existing primary key, a
	    		// cascade-cycle warning and a duplicate object name.
	    		if (errorCode == 1779)  // Table ... already has a primary key defined on it.
		    		return true;
		    	else if (errorCode == 1785)  // Introducing FOREIGN KEY constraint ... on table ... may cause cycles or multiple cascade paths. ...
		    		return true;
		    	else if (errorCode == 2714)  // There is already an object with the name 'pw241labelimage' in the database.
		    		return true;
	    		else
	    		{
					return false;
				}
			}
			else if (convertedStatement.indexOf("DROP TABLE ") != -1)  
			{
				if (errorCode == 3701)
					return true;
				else
					return false;
			}
	    	else if (convertedStatement.indexOf("CREATE DATABASE ") != -1)
	    	{
	    		if (errorCode == 1801)  // Database name already in use.
		    		return true;
		    	else
		    		return false;
		    }
			else if (convertedStatement.indexOf("SP_ADDLOGIN ") != -1
				|| convertedStatement.indexOf("SP_GRANTDBACCESS") != -1)
	    	{
	    		// Both login procedures accept the same two codes, an exclusive-access conflict
	    		// and a user that already exists.
	    		if (errorCode == 15025)  // Activity on database principal require exclusive access.
		    		return true;
		    	else if (errorCode == 15023)  // User or role ... already exists in the current database.
		    		return true;
		    	else
		    		return false;
		    }
		    else if (convertedStatement.indexOf("SP_CHANGEDBOWNER ") != -1)
	    	{
	    		if (errorCode == 15110)  // You cannot change the owner of the entity ... because it is a user or alias for the special user 'guest'.
		    		return true;
		    	else
		    		return false;
		    }
	    	else
	    		return false;
    	}
    	else if (dbms.equalsIgnoreCase("hsql"))
    	{
	    	//
	    	// ===== HYPERSONIC ======
	    	//
    		return false;
    	}
	    else if (dbms.equalsIgnoreCase("udb"))
	    {
	    	//
	    	// ============ DB2-UDB ============
	    	//
	    	if (convertedStatement.indexOf("CREATE TABLESPACE ") != -1) 
			{
	    		// DB2 duplicate-name errors are negative (-601), matching the SQLCODE sign.
	    		if (errorCode == -601)  // object name already exists
	    			return true;
	    		else
	    			return false;
	    	}
	    	else if (convertedStatement.indexOf("CREATE TABLE ") != -1)
	    	{
	    		if (errorCode == -601) // object name already exists
	    			return true;
	    		else
	    			return false;
	    	}
	    	else if (convertedStatement.indexOf("DROP TABLE ") != -1)  
			{
				if (errorCode == -204)   //<table-name>.<table-name> is an undefined name
					return true;
				else
					return false;
			}
	    	else
	    		return false;
	    }
    	else if (dbms.equalsIgnoreCase("mysql"))
    	{
	    	//
	    	// ============ MySQL ============
	    	//
	    	return false; 
    	}
    	else
    		throw new InvalidDbmsTypeException("Error: Unknown DBMS type \"" 
    					+ dbms + "\".");
	}
}
