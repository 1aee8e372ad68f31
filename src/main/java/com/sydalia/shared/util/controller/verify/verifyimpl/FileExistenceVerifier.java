/*
 * Counts the entries in a directory whose names match a configured prefix and suffix and passes
 * when the count lies within a configured range. The path, prefix, suffix and count are recorded
 * in the status.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.fileutilimp.PrefixSuffixFilenameFilter;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

import java.io.File;

public class FileExistenceVerifier extends AbstractVerifier
{
	protected String m_path;
	protected long m_minThreshold;
	protected long m_maxThreshold;
	protected String m_prefix;
	protected String m_suffix;
	protected PrefixSuffixFilenameFilter m_prefixSuffixFilenameFilter;
	
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		
		m_path = configuration.getString("path");
		m_prefix = configuration.getString("prefix","");
		m_suffix = configuration.getString("suffix","");
		// The defaults give a range with no practical upper bound and a lower bound of zero, so
		// with neither limit set the check passes whenever the count is below Long.MAX_VALUE.
		m_maxThreshold = configuration.getLong("max-number-of-files", Long.MAX_VALUE);
		m_minThreshold = configuration.getLong("min-number-of-files", 0);
		
		m_prefixSuffixFilenameFilter = new PrefixSuffixFilenameFilter(m_prefix, m_suffix);
		
	}
	
	@Override
	protected boolean doTest(RuleStatus status,TaskParameters taskParameters)
	{
		
		File testDir = new File(m_path);
		File[] files = testDir.listFiles(m_prefixSuffixFilenameFilter);
		long amount = files == null ?  0 : files.length;

		status.put("PATH", m_path);
		status.put("FILES_PREFIX", m_prefix);
		status.put("FILES_SUFIX", m_suffix);
		status.put("NUMBER_OF_FILES", new Long(amount));
		
		// The minimum is inclusive and the maximum exclusive: with min 1 and max 5, 0 files fail,
		// 1 to 4 pass, and 5 fail.
		return amount >= m_minThreshold &&  amount < m_maxThreshold;
	}
}
