/*
 * A command-line tool that recreates the database link PSS_PW_LINK on Oracle databases so that it
 * points at the database described by the pw connection pool. With no arguments it reads pools.xml
 * under the working directory and handles each root child whose name is not on a skip list. With
 * exactly two arguments it reads the pw settings from the registry and handles only the pool named
 * instance-server. For each target connection it calls dropDbLink and then createDbLink with the
 * decrypted pw password. State passes through static fields that main sets before calling
 * parsePoolsXml.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CreateDbLink {
	/**
	 * The static fields are set by main (orclServer, orclInstance, i3Path) or by parsePoolsXml (pw
	 * settings) and read later in that call, so main must run first.
	 */
	static Connection conn = null;
	static String pwHost = null;
	static String pwUrl = null;
	static String i3Path = null;
	static String pwUser = null;
	static String orclServer = null;
	static String orclInstance = null;
	private Properties pwProperties;
	
	
	public static void main(String[] args) {
		String pwUrl = null;
		
		CreateDbLink x = new CreateDbLink();
		try {
			// Exactly two arguments select the registry branch, as server then instance. Any other
			// count leaves orclServer null, which selects pools.xml.
			if (args.length == 2) {
				orclServer = args[0];
				orclInstance = args[1];
			}
			
			// get path to installation 
			i3Path = System.getProperty("user.dir");
	
			// Register JDBC Driver
			DriverManager.registerDriver(new OracleDriver());

			// Parse the Pools.xml file
			pwUrl = x.parsePoolsXml();
			// The exit code is 0 when the pw URL was found and 1 when parsePoolsXml returned null
			// or anything threw.
			if (pwUrl == null) System.exit(1);
			else System.exit(0);
		}
		catch (Exception e) { System.exit(1); }
	}
	
	/**
	 * Returns the pw URL on success. Any exception, including a non-numeric or missing port, is
	 * printed and turned into a null return.
	 */
	public  String parsePoolsXml() throws Exception {
	  String sidName = null;
	  String orclHost = null;
	  String orclVer = null;
	  String pwVer = null;
	  String dbName = null;
	  String pwDbName = null;
	  String pwPass = null;
	  Connection prodConn = null;
	  int pwPort = 0;
      int orclPort = 0;
	  int verInt = 0;
	  
        
	  try {
		if (orclServer == null) {
			SAXBuilder builder = new SAXBuilder();
			Document poolsDocument = builder.build(new File(i3Path + "//products//i3fp//registry//connection-pools//jdbc//pools.xml"));
			Element rootPools = poolsDocument.getRootElement();
			Element pwElement = rootPools.getChild("pw");
			pwUrl = pwElement.getChildText("url"); 
			pwUser = pwElement.getChildText("user");
			pwPass = pwElement.getChildText("password");
			pwVer = pwElement.getChildText("version");
			pwHost = pwElement.getChildText("host");
			pwDbName = pwElement.getChildText("db-name");
			pwPort = Integer.parseInt(pwElement.getChildText("port"));
			
			List sidLists = rootPools.getChildren();
			Iterator i = sidLists.iterator();
			while (i.hasNext()){
			Element sidNameElement = (Element) i.next();
				sidName = sidNameElement.getName().toString();  
				// Each root child is treated as a pool unless its name is on this list, in which
				// case the loop skips it.
				if (sidName == null ||
						 sidName.equals("hsql") ||
						 sidName.equals("hsql-upgraded") ||
						 sidName.equals("pw-upgraded") ||
						 sidName.equals("dialogs") ||
						 sidName.equals("events") ||
						 sidName.equals("groupingDialog") ||
						 sidName.equals("pf")) {
					continue;
				}
				else {
					orclHost = sidNameElement.getChildText("host"); 
					dbName = sidNameElement.getChildText("db-name");
					//connect to each Oracle DB and recreate the link
					prodConn = ConnectionManager.getInstance ().getConnection (dbName + "-" + orclHost);
					dropDbLink (prodConn);
					String Password = (new I3Encrypt ()).decrypt (pwPass );
					createDbLink(prodConn, pwUser, Password, pwPort, pwHost, pwDbName);
				}
			} //end of while loop
			if (prodConn != null) {
				prodConn.close();
			}
		}
		else {
			//read pw pool properties from the registry
			RegistryRequestBuilder registry = new RegistryRequestBuilder (0);
			registry.addGet (0, "/registry/connection-pools/jdbc/pools/pw" );//pw properties
			Properties response = XmlUtilities.getPropertiesResponse (registry.sendRequestToFocal ().getResponse (0));
			pwProperties = new Properties ();
			pwProperties.putAll (response);
			registry = null;
			pwUrl = pwProperties.getProperty ("pw.url");
			pwUser = pwProperties.getProperty ("pw.user");
			pwPass = pwProperties.getProperty ("pw.password");
			pwHost = pwProperties.getProperty ("pw.host");
			pwDbName = pwProperties.getProperty ("pw.db-name");
			pwPort = Integer.parseInt (pwProperties.getProperty ("pw.port"));
			// The pool name is instance, a dash and server, the same shape as in the file branch.
			sidName = orclInstance + "-" + orclServer;
			prodConn = ConnectionManager.getInstance ().getConnection (sidName );
			// A null connection skips the drop and create for this instance, and the pw URL is
			// still returned.
			if(prodConn != null) {
				dropDbLink (prodConn);
				String Password = (new I3Encrypt ()).decrypt (pwPass );
				createDbLink(prodConn, pwUser, Password, pwPort, pwHost, pwDbName);
				prodConn.close();
			}
		}
		return pwUrl;
	   } catch (Exception e) {
		   e.printStackTrace();
           return null;
	   }
	}
	
	/**
	 * Every failure is swallowed, for example when the link does not exist yet, so createDbLink
	 * runs either way.
	 */
	public static void dropDbLink(Connection conn) {
		try {
		   String insmName = null;
		   Statement stmt = conn.createStatement();
           stmt.executeQuery("drop database link PSS_PW_LINK");     		  
		} catch (Exception e) {}
	}			
			
	/**
	 * Any failure is wrapped in a RuntimeException, which parsePoolsXml catches and turns into a
	 * null return and exit code 1.
	 */
	public static void createDbLink(Connection conn, String user, String password, int port, String host, String sid) {
		try {
			String insmName = null;
			Statement stmt = conn.createStatement();
            stmt.executeQuery("create database link PSS_PW_LINK connect to " +
            		user + " identified by " + password + " using '(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(Host=" +
            		host + ")(Port=" + port + ")))(CONNECT_DATA=(SID=" + sid + ")))'");
		} catch (Exception e) { throw new RuntimeException(e); }
	}

}
