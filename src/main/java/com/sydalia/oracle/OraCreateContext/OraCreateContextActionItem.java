/*
 * Prepares or checks an Oracle instance for monitoring, driven by parameters read through
 * ScriptInputHandler. With action "verify" it takes a pooled connection keyed by sid and server
 * and runs two counts: the application context named PSS_ plus the hash for the user's schema, and
 * the kqrp_users row of sys.precise_ksmsgf. It reports success only when both counts are nonzero.
 * With any other action it decrypts the supplied password, connects directly as sysdba, grants
 * advisor to the user, creates the context and builds the sys.precise_ksmsgf view over x$ tables.
 * Results go to standard output as +FAIL-RESOURCE or +PROGRESS lines carrying the product's error
 * code.
 */
package com.sydalia.oracle.OraCreateContext;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptInputHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public  class OraCreateContextActionItem
{

	public static void main(String args[]) throws PssInternalException{

		Connection prodConn = null;
		boolean verify = false ;
		boolean foundError = false;
		String productCode = "oracle";
		
		String actionItemCode = "";
		String errorMessageCode = "";
		String finishedOK = "0"; 
		
		String sid = "";
		String server = "";
		String hash = "";
		String user = "";
		String sys_user = "";
		String sys_pass = "";
		String port = "";
		String connType = "as sysdba" ;
		String action="";
		String clearPasswrd = "";
		I3Encrypt decryptedPass = null;
		
			
		ScriptInputHandler handler = new ScriptInputHandler();
		
		// Only the exact, case-sensitive value "verify" selects verify mode; every other value, an
		// empty one included, runs the create path.
		action = handler.getParameterValue("action", false);
		if (action.equals("verify"))
			verify=true;
		

		if (verify==false)
		{
			// The sysdba credentials and the password decryption are needed only in create mode,
			// because verify mode reuses a pooled connection and never reads them.
			sys_user = handler.getParameterValue("sys_user", false);		//Connect to production instance
			sys_pass = handler.getParameterValue("password", false);	//Connect to production instance
			decryptedPass = new I3Encrypt();
			clearPasswrd = decryptedPass.decrypt(sys_pass);
			
			
		}
		sid 	 = handler.getParameterValue("sid", false);
		hash	 = handler.getParameterValue("hash", false);
		user	 = handler.getParameterValue("user", false);
		port = handler.getParameterValue("oracle-port", false);			//Connect to production instance
	
		server	 = handler.getParameterValue("instance-server-name", false); 
				
		if (productCode.equals(""))
		{
			if(verify==true){
				System.out.println("+FAIL-RESOURCE\n+650:missing product name parameter");
				System.out.println("+PARAM details=missing product name parameter");
			}else
				System.out.println( "Missing product name parameter");
	
			foundError = true;
		}

		if (!foundError)
		{
			if (productCode.equalsIgnoreCase("oracle"))
			{
				// The error code becomes the prefix of every reported failure line, so for oracle
				// a statement failure prints +FAIL-RESOURCE then +962:failed !!!.
				actionItemCode = "959";
				errorMessageCode = "962";			
				System.out.println("actionItemCode=" + actionItemCode);
			}
			else if (productCode.equalsIgnoreCase("sql-server"))
			{
				actionItemCode = "5816";
				errorMessageCode = "5817";			
			}
			else if (productCode.equalsIgnoreCase("sybase"))
			{
				actionItemCode = "23606";
				errorMessageCode = "23607";			
			}
			
			try
			{
				int isContext = 0;
				int isView = 0;
				ResultSet rsContexts = null;
				ResultSet rsView = null;
				
				try
				{
					String driverName = "oracle.jdbc.driver.OracleDriver";
					Class.forName(driverName);
					// Thin-driver URL in host:port:SID form; for server db1, port 1521 and sid
					// ORCL it becomes jdbc:oracle:thin:@db1:1521:ORCL.
					String url = "jdbc:oracle:thin:@" + server +":" +port +":"  + sid;				

					// Verify mode borrows a pooled connection named sid-server, e.g. ORCL-db1.
					// Create mode opens a new connection whose user name has " as sysdba"
					// appended, e.g. "sys as sysdba", so the DDL and the grant run with SYSDBA
					// privilege.
					if(verify==true){
						prodConn = ConnectionManager.getInstance().getConnection(sid +"-"+ server);
					}else
						prodConn =DriverManager.getConnection(url, sys_user +" "+connType, clearPasswrd);
			
					if (prodConn == null)
					{
						if(verify==true){
							System.out.println("+FAIL-RESOURCE\n+" + errorMessageCode + ":failed to establish connection to prod");
							System.out.println("+" + errorMessageCode + "failed to establish connection to  PW");
						}else
							System.out.println("Failed to establish connection to prod");

						foundError = true;
					}				
				}
				catch (SQLException e)
				{
					// A failed connect is reported in the same +FAIL-RESOURCE form as other
					// failures, with the driver's message on the second line.
					System.out.println("+FAIL-RESOURCE\n+" + errorMessageCode + ":failed to connect to instance=" + sid);
					System.out.println("+" + errorMessageCode + "failed to connect to monitored instance=" + e.getMessage());
				}
				
				try
				{
											
					PreparedStatement updateStmt1 = null;
					PreparedStatement updateStmt2 = null;
					PreparedStatement updateStmt3 = null;
					String sqlText1 = null;
					String sqlText2 = null;
					String sqlText3 = null;
					String upperUser = null;
					
					// The user is upper-cased because it is quoted below, which makes Oracle keep
					// its case, so the schema named in the created context and in the verify query
					// is the same string.
					upperUser = user.toUpperCase();

						
					if(verify==true){

						// Verify checks for the context by its bound namespace and schema, and
						// checks for the view by the presence of its kqrp_users row.
						sqlText1 = "select count(*) from dba_context where namespace = ? and schema = ?";
						sqlText2 = "select count(*) from sys.precise_ksmsgf where KSMFSNAM='kqrp_users'";

					}else{

						// The context PSS_<hash> is bound to the user's pss_context_pkg package
						// and is ACCESSED GLOBALLY; hash abc gives the quoted namespace "PSS_abc",
						// which stays case-sensitive because of the quotes.
						sqlText1 = "CREATE OR REPLACE CONTEXT  " + quoteIdentifier("PSS_" + hash) + " USING " + quoteIdentifier(upperUser) + ".pss_context_pkg ACCESSED GLOBALLY";
						
						// The view exposes fixed SGA variable addresses from x$ksmfsv and x$kqrpd
						// for the current instance. The kcbhll_ row comes from kcblhbpl_ when that
						// variable exists, and from kcbhll_ only otherwise, per the not exists
						// clause.
						sqlText2 = "create or replace view sys.precise_ksmsgf as "+
								   "select KSMFSNAM,KSMFSADR from x$ksmfsv where inst_id=userenv('Instance') "+
								   "and KSMFSNAM in ('ksmsgf_','kftbkes_','kfthahes_','krtbkes_','krthahes_','kcbqhb_','kqrsga_','kcbnhb_','kcbnhbsft_','kcbhlm_','kcblhbpseg_','kcbbktmsk_') "+
								   "union select 'kqrp_start' KSMFSNAM, min(addr) from x$kqrpd "+
								   "union select 'kqrp_users' KSMFSNAM, addr from x$kqrpd where indx = 7 "+
								   "union SELECT 'kqrp_object' KSMFSNAM, addr from x$kqrpd where indx = 8 "+
								   "union select 'kcbhlm_',KSMFSADR from x$ksmfsv where inst_id=userenv('Instance') and KSMFSNAM like 'kcbhbpl_' "+
								   "union /* Starting from 10g kcbhll_ is replaced with kcblhbpl_ */ select 'kcbhll_',KSMFSADR from x$ksmfsv where inst_id=userenv('Instance') and KSMFSNAM like 'kcblhbpl_'\t"+
								   "union select 'kcbhll_',KSMFSADR from x$ksmfsv where inst_id=userenv('Instance') and KSMFSNAM like 'kcbhll_' and not exists "+
								   			"(select 'kcbhll_',KSMFSADR from x$ksmfsv where inst_id=userenv('Instance') and KSMFSNAM like 'kcblhbpl_')";            

						                      									   
						// The grant runs at once, before the context and view statements below, so
						// it is already applied even if a later statement fails.
						sqlText3 = "grant advisor to " + quoteIdentifier(upperUser); 
						updateStmt3 =prodConn.prepareStatement(sqlText3);
						updateStmt3.execute();
						
					}
					
					updateStmt1 =
						 prodConn.prepareStatement(sqlText1);
					
					if(verify==true){
						// Parameters are bound only in verify mode; the create-mode texts have no
						// placeholders because their identifiers are spliced in through
						// quoteIdentifier.
						updateStmt1.setString(1, "PSS_" + hash);
						updateStmt1.setString(2, upperUser);
					}
					
					updateStmt2 =
						 prodConn.prepareStatement(sqlText2);
					
					if (updateStmt1 != null && updateStmt2 != null)
					{						
						// The context statement runs before the view statement, and in verify mode
						// each returns the one-row count read below.
						rsContexts = updateStmt1.executeQuery();
						rsView = updateStmt2.executeQuery();
						
						System.out.println("in  insert.");
					}
					else
					{
						System.out.println("Cannot get update statements.");
						
						foundError = true;
					}
					
					if (!foundError)
					{
						System.out.println( "update statements completed successfully.");     
					}
					else
					{
						System.out.println( "Failed to update statements in monitored instance.");     
					}
					
					
					if(verify==true){
						// count(*) always yields exactly one row, so a single next() reaches the
						// value. A zero in either count means the create action has not run yet,
						// and the method returns before the final progress line.
						rsContexts.next();
						isContext = rsContexts.getInt(1);
		
						rsView.next();
						isView = rsView.getInt(1);
						
						if( isContext==0 || isView==0){
							System.out.println("+FAIL-RESOURCE\n+" + errorMessageCode + ": still need to run action item");
							System.out.println("+" + errorMessageCode + ":Still need to run action item");
							return;
						}else
							System.out.println("+PROGRESS\n+100 100\n");						
					}
					
					
					if (!foundError)
					{
						System.out.println("finishedOK=" + finishedOK);
					}
										
					System.out.println("+PROGRESS\n+100 100\n");
				}
				catch (SQLException e)
				{
					System.out.println("+FAIL-RESOURCE\n+" + errorMessageCode + ":failed !!!");
					System.out.println("+" + errorMessageCode + "failed !!!" + e );
				}
				
				rsContexts.close();
				rsView.close();
				prodConn.close();
				
			}catch (Exception e){ 	
				// Reached for any other exception, such as a missing driver class from
				// Class.forName; it is reported together with the instance sid.
				System.out.println("+FAIL-RESOURCE\n+" + errorMessageCode + ":failed to update instance:" + sid);
				System.out.println("+" + errorMessageCode + "failed to update - " + e.getMessage());
		
				return;
			}
		}
	}

	/**
	 * Wraps a name in double quotes so Oracle treats it as a case-sensitive identifier, e.g. SCOTT
	 * becomes "SCOTT". A name holding a double quote or NUL is rejected with SQLException, because
	 * an embedded quote would end the identifier early; the caller reports that rejection as a
	 * statement failure.
	 */
	private static String quoteIdentifier(String name) throws SQLException
	{
		if (name.indexOf('"') >= 0 || name.indexOf('\0') >= 0)
			throw new SQLException("Invalid identifier: " + name);
		return "\"" + name + "\"";
	}

	
}
