/*
 * Runs one explain from a support file named by the first command-line argument. The file becomes
 * a DataSource, which is paired with a connection manager built with instance id 0 and nulls. Both
 * are then handed to ExplainManager.doExplain. Each checked failure is printed as a stack trace,
 * not rethrown.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.explain.ExplainManager;
import com.sydalia.oracle.tuner.explain.entities.DataSource;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerException;

import java.io.IOException;

public class ExplainSupportTest
{

	public static void main( String[] args )
	{
		// A missing argument fails here, outside the try block, so none of the handlers below see
		// it.
		String supportFileName = args[0];
		try
		{
			ExplainConnectionManager	cManager		= new ExplainConnectionManager( 0, null, null );
			DataSource			 		dataSource 		= DataSource.dataSourceFactory( supportFileName );
			ExplainManager				explainManager 	= new ExplainManager( dataSource, cManager);
			explainManager.doExplain( true, 'E', false );
		}
		catch (IOException error)
		{
			error.printStackTrace();
		}
		catch (ClassNotFoundException error)
		{
			error.printStackTrace();
		}
		catch (ExplainException error)
		{
			error.printStackTrace();
		}
		catch (TunerException error)
		{
			error.printStackTrace();
		}
	}

}
