/*
 * Passes when a configured directory holds fewer entries than a configured maximum, recording the
 * path and the count in the status.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;

public class FileCountVerifier extends AbstractVerifier
{
	protected long m_maxNumberOfFiles;
	protected String m_path;
	
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		
		m_path = configuration.getString("path");
		m_maxNumberOfFiles = configuration.getLong("max-number-of-files");
	}
	
	@Override
	protected boolean doTest(RuleStatus status,TaskParameters taskParameters)
	{
		boolean result = true;
		File testDir = new File(m_path);
		// All entries are counted, subdirectories included. When listFiles returns null, for
		// example because the path is not a directory, the count is 0.
		long amount = testDir.listFiles() == null ?  0 : testDir.listFiles().length;

		// The limit is exclusive: with max-number-of-files 100, 99 entries pass and 100 fail.
		result = amount < m_maxNumberOfFiles;

		status.put("PATH", m_path);
		status.put("NUMBER_OF_FILES", new Long(amount));
		
		return result;
	}
}
