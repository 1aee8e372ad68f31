/*
 * Checks delete permission in each configured directory by creating a named test file there if it
 * is absent and then deleting it. The shared multi-path loop reports the directories where this
 * fails.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;
import java.io.IOException;

public class DeletePermissionVerifier extends AbstractMultiPathsVerifier
{
	protected String m_testFileName;
	
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		m_testFileName = configuration.getString("test-file-name");
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
	{
		// Sets ACTION to "delete" before the per-path loop runs.
		status.put(ACTION,"delete");
		return super.doTest(status, taskParameters);
	}
	
	protected boolean singleTest(String currentPath) throws IOException
	{
		File testFile = new File(currentPath, m_testFileName);
		
		// An existing file with the test name is not recreated, but it is still deleted below.
		if(!testFile.exists())
		{
			testFile.createNewFile();
		}
		
		// Passes only when the delete succeeds. If the file cannot be created, createNewFile
		// throws and the path counts as failed in the base loop.
		return testFile.delete();
	}
	

}
