package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.xml.XmlBuilder;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.jdom.Element;

/**
 * The DbmsTest class is designed to test database 
 * connectivity according to the settings provided 
 * in the Xml file connection_params.xml.
 * An optional query may be passed in the input parameter.
 * The test completed with the following status:
 * <BR>	+FAIL in case of connectivity failed
 * <BR> +OK in case of connectivity successful.
 * 
 * ******************************************************
 * The XML file shall include the following parameters:
 * <BR> - dbms-type
 * <BR> - host
 * <BR> - port
 * <BR> - dbms-name
 * <BR> - instance-name
 * <BR> - user
 * <BR> - password
 * ******************************************************
 */
public class DbmsTest 
{

	/**
	 * Reads connection settings from connection_params.xml in the working directory, runs one
	 * query and prints +OK or +FAIL.
	 */
	public static void main (String[] args) 
	{
		String fileName			= "connection_params.xml";
		Element root 			= null;

		try
		{
			// generate xml build
			XmlBuilder builder	= new XmlBuilder(fileName);
			// get xml root
			root 				= builder.getRoot();
		}
		catch (Exception exp)
		{
			// If the file cannot be read, the error is only printed; root stays null and every
			// setting remains null or 0.
			exp.printStackTrace();
		}
		
		String 			dbmsType		= null;
		String 			host			= null;
		int 			port			= 0;
		String 			dbmsName		= null;
		String 			instanceName	= null;
		String 			user			= null;
		String 			pwd				= null;		
		
		try
		{
		// reading the file parameters
			if (root != null)
			{
				dbmsType		= root.getChildText("dbms-type");
				host			= root.getChildText("host");
				// A missing or non-numeric port throws here, so the settings after it are left
				// null.
				port			= Integer.parseInt(root.getChildText("port"));
				dbmsName		= root.getChildText("dbms-name");
				instanceName	= root.getChildText("instance-name");
				user			= root.getChildText("user");
				pwd				= root.getChildText("password");
			}
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
		
		
		// init jdbc url
		Connection			conn	= null;
		Statement 			stmt	= null; 
		
		try
		{
			String url =
				JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType),host,port,dbmsName,null,null,instanceName,user,pwd,null,"false");
	
			// init connection to the dbms
			String driverClassName = JdbcUrlBuilder.getDriverClassName(dbmsType);
			// The driver is created and registered by hand instead of relying on driver
			// auto-loading.
			Driver driver = (Driver) Class.forName(driverClassName).newInstance();
			DriverManager.registerDriver(driver);
			Properties props = new Properties();
			props.put("user",user);
			props.put("password", pwd);
			props.put("encoding","UTF-8");
			conn = DriverManager.getConnection(url, props);

			stmt = conn.createStatement();

			// Without an argument the default query reads V$INSTANCE, which only Oracle provides.
			String query = args.length > 0 ? args[0] : null;

			ResultSet	set = null;
			if(query==null)
			  set	= stmt.executeQuery("SELECT INSTANCE_NAME FROM V$INSTANCE");

			else
			  set=stmt.executeQuery(query);
			
			// Only the first column of the first row is printed; an empty result throws here and
			// reports +FAIL.
			set.next();
			
			System.out.println("Name: "+set.getString(1));

			set.close();
			stmt.close();
			conn.close();
		}
		catch (Exception e)
		{
			System.out.println("+FAIL");
			e.printStackTrace();	
			try
			{
				// The result set is not closed on this path; only the statement and the connection
				// are.
				if (stmt != null)
				{
					stmt.close();
				}
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (Exception exp)
			{
				// don't care about the ignored exception 
			}			
			return;
		}
		
		System.out.println("+OK");
	}

}
