package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Write permission verifier.
 * 
 * This verifier checks if the user has writing permissions on a given set of path.<br>
 * The parameters it uses are the same as the {@link com.sydalia.shared.util.controller.verify.verifyimpl.AbstractMultiPathsVerifier} class.<br>
 * It will use one more parameter called <b>"test-file-name"</b><br>
 * For a file, it will open it for appending and write empty data to it.
 * 
 * For a directory, it will try to create and delete a file named by "test-file-name".
 */
public class WritePermissionVerifier extends AbstractMultiPathsVerifier
{
	/**
	 * The name of the file that the verifier will create/delete in the directories when doing the test.
	 */
	protected String m_testFileName;

	public WritePermissionVerifier()
	{
		super();
	}

	@Override
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		m_testFileName = configuration.getString("test-file-name");
	}

	@Override
	protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
	{		
		status.put("ACTION", "write");
		return super.doTest(status, taskParameters);
	}

	@Override
	protected boolean singleTest(String currentPath) throws IOException
	{
        File file = new File(currentPath);
        // This is built for every path but used only when the path is a directory.
        File testFile = new File(currentPath, m_testFileName);
        if (file.isDirectory())
        {
	        if(testFile.exists())
	        {
	        	// A leftover test file is removed first, so that createNewFile actually creates a
	        	// file.
	        	testFile.delete();
	        }
	        // createNewFile throws IOException when the directory is not writable. Its boolean
	        // result is not checked.
	        testFile.createNewFile();
	        testFile.delete();
	        return true;
        }
        else
        {
        	// The file is opened in append mode and nothing is written, so opening for write tests
        	// permission without changing the content.
        	FileWriter writer = new FileWriter(file, true);
        	writer.write("");
        	writer.close();
        	return true;
        }
	}
}
