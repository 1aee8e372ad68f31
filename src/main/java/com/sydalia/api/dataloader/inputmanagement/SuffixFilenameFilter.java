package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

/**
 * A simple class that filters files by ender. Since file names are compared
 * in lower case, the ender must be given in lower case.
 */
public class SuffixFilenameFilter
	implements java.io.FilenameFilter, Configurable {

	private String m_ender;

	public SuffixFilenameFilter() {
		super();
	}

	public SuffixFilenameFilter(final String ender) {
		m_ender = ender;
	}

	/**
	 * Configures this instance as configuration dictates.
	 * @param configuration a Conf instance with this configuration.
	 */
	public void init(final Conf configuration) {
		// The suffix is the signature file extension under the "files" sub-configuration, so only
		// signature files are accepted.
		m_ender = configuration.getConf("files").getString("signature-file-ext");
	}

	public boolean accept(final File dir, final String name) {
		final String lowerName = EnhancedString.lower(name);
		// Only the file name is lower-cased. An ender with capital letters never matches, and a
		// null ender throws NullPointerException.
		if (lowerName.endsWith(m_ender)) {
			return true;
		}
		else { return false; }
	}
}
