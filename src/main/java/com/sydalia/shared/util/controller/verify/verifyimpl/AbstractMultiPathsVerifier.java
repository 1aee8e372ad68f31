/*
 * Base for verifiers that apply one check to each of several configured paths. Subclasses supply
 * singleTest; doTest runs it on every path and reports the failures as one list.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.report.message.PrintableList;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

public abstract class AbstractMultiPathsVerifier extends AbstractVerifier
{
	protected static final String ACTION = "ACTION";
	protected String[] m_paths;
	
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		m_paths = configuration.getStringArray("paths","path");
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters) 
	{
		PrintableList failedPaths = new PrintableList();
		
		// Every path is tested even after a failure, so FAILED_PATH lists all failing paths rather
		// than only the first.
		for(int i = 0 ; i < m_paths.length ; i ++)
		{
			String currentPath = m_paths[i];
			try
			{
				// An exception counts as a failure for that path; the exception is also added to
				// the status, and the loop goes on to the next path.
				if(!singleTest(currentPath))
				{
					failedPaths.add(currentPath);
				}
			}
			catch(Exception e)
			{
				failedPaths.add(currentPath);
				status.addException(e);
			}
		}
		
		// An empty path array never enters the loop and therefore passes.
		if(failedPaths.size() > 0)
		{
			status.put("FAILED_PATH", failedPaths);
			return false;
		}
		else
		{
			return true;
		}
	}
	
	protected abstract boolean singleTest(String path) throws Exception;
	

}
