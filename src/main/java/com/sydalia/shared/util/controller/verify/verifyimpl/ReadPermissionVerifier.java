package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** 
 * Read permission verifier.
 * 
 * This verifier checks if the user has reading permissions on a given set of path.<br>
 * The parameters it uses are the same as the {@link com.sydalia.shared.util.controller.verify.verifyimpl.AbstractMultiPathsVerifier} class.
 * 
 * For a file, it will try to read the data from the file.<br>
 * For a directory, it will try to list the contents from the directory. 
 */
public class ReadPermissionVerifier extends AbstractMultiPathsVerifier
{
	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
	{
		status.put("ACTION", "read");
		return super.doTest(status, taskParameters);
	}

	@Override
	protected boolean singleTest(String currentPath) throws IOException
	{
		boolean ret = true;
		File testFile = new File(currentPath);
		if (testFile.isDirectory())
		{
			// For a directory, list returns null when it cannot be read, so null means no read
			// permission.
			ret = (testFile.list() != null);
		}
		else
		{
			FileReader reader = null;
			// A failure to open or read throws IOException, which the multi-path base class
			// handles. The reader is not closed if read throws.
			reader = new FileReader(testFile);
			reader.read();
			reader.close();
			ret = true;
		}
		return ret;
	}
	
}
