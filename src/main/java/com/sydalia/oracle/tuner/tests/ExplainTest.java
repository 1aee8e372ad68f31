/*
 * Command-line driver for the explain process, with the mode chosen from the argument count. Four
 * arguments (statement id, instance id, plan id, plan hash) explain one statement with type 'A'.
 * Two arguments (statement id, instance id) explain one statement with type 'E'. Any other count
 * takes args[0] as the instance id and explains every statement returned by the statement-ids
 * query. The one connection manager built in main is shared by every explain and by the final
 * compare call. explainAll reads its limits and output options from an XML configuration file and
 * keeps its defaults for whatever it fails to read.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.explain.ExplainManager;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.PlanTablesCleaner;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ExplainTest
{
	
	/**
	 * Names passed to getPwPreparedStatement and getPwCallableStatement in explainAll to obtain
	 * the statement-id query and the compare procedure.
	 */
	private static final String GET_ALL_STATEMENTS_IDS = "get-all-statements-ids";
	private static final String RUN_COMPARE_TEST_TOOL  = "compare-pw-tables";

	public static void main( String[] args ) throws TunerException
	{
		int	size 		= args.length;
		int planId		= 0;
		long planHash	= 0L;
		// 'E' is the default; only the four-argument form switches it to 'A', and explainOne uses
		// the type to decide whether plan data is cleaned and whether plan id and hash are passed
		// on.
		char type	 	= 'E';
		
		long statementId;
		int instanceId;
		
		if (size == 4)
		{
			statementId = Long.parseLong( args[0] );
			instanceId = Integer.parseInt( args[1] );
			planId = Integer.parseInt( args[2] );
			planHash = Long.parseLong( args[3] );
			type = 'A';
		}
		else
		if (size == 2)
		{
			statementId = Long.parseLong( args[0] );
			instanceId  = Integer.parseInt( args[1] );
		}
		else
		{
			// Assigned only so the variable is definitely assigned; the all-statements path never
			// reads it.
			statementId = -1;
			instanceId = Integer.parseInt( args[0] );
		}
		
		ExplainConnectionManager	cManager					= new ExplainConnectionManager( instanceId, null, null );
				
		if (size == 4)
		{
			explainOne( cManager, statementId, planId, planHash, type );
		}
		else
		if (size == 2)
		{
			explainOne( cManager, statementId );
		}
		else
		{
			explainAll( cManager, instanceId );
		}
		
	}

	/**
	 * Explains with type 'E' and zero plan id and hash, values that the five-argument overload
	 * does not pass on for that type.
	 */
	private static void explainOne(ExplainConnectionManager cManager, long statementId)
	{
		explainOne( cManager, statementId, 0, 0L, 'E' );
	}

	/**
	 * For type 'E' it first clears plan data for the statement and builds ExplainManager with null
	 * plan id and hash. Any other type skips the clearing and passes plan id and hash as Long
	 * values. The run is bracketed by two FINE log entries keyed by the statement id.
	 * TunerException is printed as a stack trace and as XML, and any other Throwable only as a
	 * stack trace, so no failure reaches the caller.
	 */
	private static void explainOne(ExplainConnectionManager cManager
			                      ,long statementId
			                      ,int planId
			                      ,long planHash
			                      ,char ctype)
	{
		try
		{
			try
			{
				if (ctype == 'E')
				{
					PlanTablesCleaner cleaner = new PlanTablesCleaner( cManager );
					cleaner.cleanPlanData( statementId );
				}
				
				PreParseInformation preParseInfo = new PreParseInformation( cManager );
				ExplainManager		explainManager;
				char type;
				
				if (ctype == 'E')
				{
					type = 'E';
					explainManager = new ExplainManager( statementId, cManager, type, null, null, null, preParseInfo, "", "");
				}
				else
				{
					type = 'A';
					explainManager = new ExplainManager( statementId, cManager, type, new Long( planId ), new Long( planHash ), null, preParseInfo, "", "");
				}
				
				TunerLoggerManager.getInstance().log( statementId, TunerLoggerManager.LOG_SEVERITY_FINE, "*** STARTING EXPLAIN PROCESS. Statement = " + statementId + "***" );
				explainManager.doExplain( true, type, false );
				TunerLoggerManager.getInstance().log( statementId, TunerLoggerManager.LOG_SEVERITY_FINE, "*** EXPLAIN PROCESS FINISHED. Statement = " + statementId + "***" );
			}
			catch (TunerException error)
			{
				error.printStackTrace();
				System.out.println( error.toXML() );
			}
			catch (Throwable error)
			{
				error.printStackTrace();
			}
		}
		finally
		{
		}
	}

	
    /**
     * Reads the statement limit, prefix, print-to-file flag, results file and compare log file
     * name from the configuration. It then explains each statement id returned for the instance,
     * prefix and limit, and finally runs the compare procedure with the same limit and prefix,
     * printing its CLOB result. Any exception while reading the configuration stops further
     * reading, keeping the values assigned so far and the defaults (limit 0, prefix "%", console
     * output) for the rest. SQL errors and ExplainExceptions are rethrown wrapped in a new
     * ExplainException.
     */
    private static void explainAll(ExplainConnectionManager cManager, int instanceId) throws ExplainException 
    {
		String configFileName  = "products\\oracle\\bin\\test_configuration.xml";
		String resourceName    = "getAllStatements";
		int   limitedNumOfStatement = 0;
		String statementsPrefix     = "%";
		boolean printToFile = false;
		String resultsFileName = "";
		String testLogFileName = "";
		
		try 
		{
			SAXBuilder builder = new SAXBuilder();		
			Document doc       = builder.build(new File(configFileName));
			Element rootElement = doc.getRootElement();
			limitedNumOfStatement = Integer.parseInt(rootElement.getChildText("limited-num-of-statements"));
			statementsPrefix      = rootElement.getChildText("statement-prefix");
			// getChildText returns null for a missing element, so a missing print-to-file element
			// throws NullPointerException here, caught below, leaving both file names empty.
			if (rootElement.getChildText("print-to-file").equalsIgnoreCase("Y"))
			{
				printToFile = true;
			}
			resultsFileName = rootElement.getChildText("result-file-name");
			testLogFileName = rootElement.getChildText("test-log-filename");		
		}
		catch(JDOMException exp) 
		{
			System.out.println("'" + configFileName + "' is NOT well-formed.\n" + exp.toString());
		}
		catch(Exception exp) 
		{
			System.err.println(exp.toString());
		}

		PreparedStatement   getAllStatements = null;
		TunerLoggerManager.getInstance().log( 0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** STARTING EXPLAIN ALL PROCESS ***" );

		PrintStream out;
		try	
		{
			if (printToFile)
			{
				// If the results file cannot be opened, output falls back to the console instead
				// of aborting the run.
				out = new PrintStream(new FileOutputStream(resultsFileName));
			}
			else
			{
				out = System.out;
			}	
		}
		catch(FileNotFoundException e)
		{
			out = System.out;
		}			
		
		try 
		{
			// Parameters are bound in order instance id, prefix, limit; the compare call below is
			// given the same limit and prefix values.
			getAllStatements = cManager.getPwPreparedStatement( GET_ALL_STATEMENTS_IDS );
			getAllStatements.setInt   (1, instanceId);
			getAllStatements.setString(2, statementsPrefix);
			getAllStatements.setInt   (3, limitedNumOfStatement);
			
			ResultSet statementsListData  = getAllStatements.executeQuery();
																		
			while (statementsListData.next())
			{
				// Columns 1 to 3 are read as statement number, user and text; the message is
				// logged before the explain and reused in any failure line written to the output.
				String statementInfo = "Explain statement No." + statementsListData.getString(1) + "   " +
									   "(User: " + statementsListData.getString(2) + ")" + '\n' +
									   "Text: "  + statementsListData.getString(3) + '\n' +
									   '\n';
				TunerLoggerManager.getInstance().log( 0L, TunerLoggerManager.LOG_SEVERITY_FINE, statementInfo);

				try 
				{					
					// Column 1 is read as an int and widened to long; the two-argument overload
					// means each statement here is explained with type 'E'.
					explainOne( cManager, statementsListData.getInt( 1 ) ); 										
				}
				catch(SQLException sqle)
				{
					out.println("Fail to explain statement:  " + sqle + '\n' + statementInfo);	
				}
				catch(Exception e)
				{
					out.println("Fail to explain statement:  " + e + '\n' + statementInfo);
				}
			}
			// run test tool
			CallableStatement runCompareTest = cManager.getPwCallableStatement( RUN_COMPARE_TEST_TOOL );
			
			runCompareTest.setInt   (1, limitedNumOfStatement );
			runCompareTest.setString(2, statementsPrefix      );
			runCompareTest.setString(3, testLogFileName       );
			runCompareTest.registerOutParameter(4, Types.CLOB );
			
			// JDBC execute returns true only when the first result is a result set; that case is
			// treated as failure, and the text comes solely from out parameter 4.
			if (runCompareTest.execute())
			{
				throw new ExplainException("unable to get explain plan hash value!!!");			
			}
			
			String toPrint = runCompareTest.getString(4);
			out.println(toPrint);
		}
		catch(SQLException sqle)
		{
			// Errors from the query, the compare call and getString all surface with this one
			// message.
			throw new ExplainException("unable to get explain plan hash value!!!", sqle);			
		}
		catch(ExplainException e)
		{
			throw new ExplainException("Fail to explain all statement!!!",e);
		}
		finally
		{
			cManager.closeStatement( "getAllStatements" );
		}
		
		TunerLoggerManager.getInstance().log( 0L, TunerLoggerManager.LOG_SEVERITY_FINE, "*** EXPLAIN PROCESS ALL FINISHED ***" );
	}	

}
