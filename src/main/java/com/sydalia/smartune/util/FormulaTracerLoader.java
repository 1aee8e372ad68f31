package com.sydalia.smartune.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * This class is used for loading the formula result trace file into the oracle
 * database, so that it can be queried using SQL.
 */
public class FormulaTracerLoader 
{
	private File _traceFile;
	private String _tableName;
	private String _url;
	private String _username;
	private String _password;
	private Connection _conn;
	private String _insertStatement;	

	
	/**
	 * FormulaTracerLoader constructor.
	 * 
	 * @param traceFileName The name of the Trace file
	 * @param resultTableName The name of the table into which to load the file
	 * @param dbConnUrl The connection URL for the database into which to load the file
	 * @param userName The database user name
	 * @param password The database password
	 */
	public FormulaTracerLoader(String traceFileName, String resultTableName, String dbConnUrl, String userName , String password)
	{
		System.out.println("creating new FormulaTracerLoader instance");
		setTraceFileName(traceFileName);
		setTableName(resultTableName);
		setConnectionUrl(dbConnUrl);		
		setUserAndPassword(userName,password);
	}

	
	/**
	 * Sets the name of the trace file
	 * 
	 * @param filePath The path to the trace file 
	 */
	public void setTraceFileName(String filePath)
	{
		System.out.println("setting trace file name to : "+filePath);

		try
		{
			_traceFile = new File(filePath);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * Sets the name of the result table into which to load the trace file
	 * 
	 * @param tableName the name of the destination table
	 */
	public void setTableName(String tableName)
	{
		System.out.println("setting result table name to : "+tableName);
		_tableName = tableName;
	}
	
	/**
	 * Sets the connection URL of the destination database
	 * 
	 * @param url the connection URL of the destination database
	 */
	public void setConnectionUrl(String url)
	{
		System.out.println("setting dataabse connection url to : "+url);

		_url = url;
	}
	
	public void setUserAndPassword (String userName , String passWord) {
		_username = userName;
		_password = passWord;
	}
	
	/**
	 * Loades the trace file into the result table in the given database.
	 * This method will create the needed database connection and will create
	 * the result table.
	 * The user running this program should have the proper priviliages to do so.
	 */
	public void load()
	{		
		// Each step runs only if the one before succeeded: no connection means no table, and an
		// existing table with this name makes creation fail, so nothing is loaded into it.
		if (connectToDB())
		{
			if (createResultTable())
				loadFileIntoDatabase();
		}

	}

	/**
	 * Main method of the FormulaTracerLoader class. This method will accept 5 parameters from the command line.
	 * FILE_NAME, TABLE_NAME, CONNECTION_URL, USERNAME, PASSWORD
	 * 
	 * @param args The parameters listed above
	 */
	public static void main(String[] args)
	{
		// Fewer than five arguments prints usage and loads nothing; extra arguments are ignored.
		if(args.length < 5)
		{
			System.out.println("Usage: com.sydalia.util.FormulaTracerLoader [TraceFileName] [LoadTableName] [ConnectionURL] [UserName] [Password]");
		}
		else
		{
			try
			{
				FormulaTracerLoader loader = new FormulaTracerLoader(args[0],args[1],args[2],args[3],args[4]);
				loader.load();
			}
			catch(Exception e)
			{
				e.printStackTrace();	
			}
			
		}
	}

	/**
	 * Loads the trace file to the database
	 */
	private void loadFileIntoDatabase()
	{
		try
		{			
			DataInputStream dis = new DataInputStream(new FileInputStream(_traceFile)); 
			PreparedStatement ps = _conn.prepareStatement(_insertStatement);
			// Records are read until the stream reports no bytes left; a file ending in a partial
			// record makes decode throw, and the catch below then stops the load without closing
			// the statement or the stream.
			while (dis.available() > 0)
			{
				FormulaTracer ft = new FormulaTracer();
				ft.decode(dis);
				// A failing row is logged and skipped inside insertRecordToDatabase, so one bad
				// record does not stop the rest of the file.
				insertRecordToDatabase(ft,ps);
			}
			ps.close();
			dis.close();
			dis = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		
		
	}

	/**
	 * Inserts a single formulaTracer instance to the database, using the already prepared insert statement
	 * 
	 * @param ft The FormulaTracer instance to be inserted
	 * @param ps The prepared statement used for inserting a new row in the database.
	 */
	private void insertRecordToDatabase(FormulaTracer ft, PreparedStatement ps) 
	{
		try
		{
			System.out.println("inserting valuse ("+ft.getRunId()+","+ft.getProblemId()+","+ft.getSymptomId()+","+ft.getResult()+")");
			// Parameter order must match the column list in _insertStatement built in
			// createResultTable.
			ps.setInt(1, ft.getRunId());
			ps.setInt(2, ft.getProblemId());
			ps.setInt(3, ft.getSymptomId());
			ps.setDouble(4, ft.getResult());
			
			ps.executeUpdate();
		}
		catch(Exception e)
		{
			System.out.println("Error while tring to insert record into the database");
			e.printStackTrace();	
		}
		
	}

	/**
	 * Creates a new connection to the given database, based on the given connection URL.  
	 * 
	 * @return true if the connection is seccessfully created, false otherwise
	 */
	private boolean connectToDB()
	{
		try
		{
			// Loading the Oracle driver class registers it with DriverManager before the
			// connection is requested.
			Class.forName("oracle.jdbc.driver.OracleDriver");

			_conn = DriverManager.getConnection(_url,_username,_password);
			return true;
		}
		catch(Exception e)
		{
			System.out.println("Error connecting to DB using the given connection URL");
			System.out.println("Exiting ...");
			e.printStackTrace();	
			return false;
		}
		
	}

	/**
	 * Cretes a new result table with the fiven name in the given database.
	 * The user connecting to the destination database should have the proper priviliages to 
	 * create a table in this database.
	 * If the creation of the table failes or any other error occurs, this method will return false.
	 * 
	 * @return true If the result table was created successfully, false otherwise.
	 */
	private boolean createResultTable()
	{
		// The table name is concatenated into the SQL, so it must be a valid identifier for the
		// target database.
		String createTableStatement = "create table "+ _tableName +" (run_id number(9) not null, problem_id number(4) not null, " +
										"symptom_id number(4) not null, formula_result number(9,4) not null)";
		
		// The insert text is built here, so loadFileIntoDatabase depends on this method having run
		// first.
		_insertStatement = "insert into "+ _tableName +" (run_id, problem_id, symptom_id, formula_result) values (?,?,?,?)";
		
		try
		{
			Statement s = _conn.createStatement();
			s.executeUpdate(createTableStatement);
			s.close();
			return true;
		}
		catch(Exception e)
		{
			System.out.println("Error creating result table in the database");
			System.out.println("Exiting ...");
			e.printStackTrace();
			return false;
		}
		
	}
	
	
}
