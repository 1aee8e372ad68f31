package com.sydalia.api.sharedutil.utilities.fileutilimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

/**
 * This class provide a comparator to compare files according to their last time
 * modified.
 */
public class FileByTimeComparator extends FileComparator implements Configurable {
	/**
	 * The match is case-insensitive, so "asc" also selects ascending order. Any other value,
	 * including "DESC", gives descending order.
	 */
	static final String ASC = "ASC";

	static final int ASC_ORDER = 1;

	static final int DESC_ORDER = -1;

	protected int greaterResult;

	protected int smallerResult;

	public FileByTimeComparator() {
		this(ASC);
	}

	public FileByTimeComparator(String sortOrder) {
		// A null sortOrder depends on how EnhancedString.upper handles null.
		if (EnhancedString.upper(sortOrder).equals(ASC)) {
			greaterResult = ASC_ORDER;
			smallerResult = DESC_ORDER;
		} else {
			greaterResult = DESC_ORDER;
			smallerResult = ASC_ORDER;
		}
	}

	/**
	 * Init method for SubSystem <code>conf</code> initialization.
	 * 
	 * @param conf
	 *            SubSystem parameters.
	 */
	@Override
	public void init(Conf conf) {
	}

	/**
	 * Compares two files according to their last time modified.
	 */
	@Override
	public int doCompare(File f1, File f2) {
		if ((f1 != null) && (f2 != null)) {
			// Only the sign of the difference is used, so differences larger than int never
			// overflow the result. Files that do not exist report 0 and sort as oldest.
			long res = (f1).lastModified() - (f2).lastModified();
			if (res > 0) {
				return greaterResult;
			} else if (res == 0) {
				return 0;
			} else {
				return smallerResult;
			}
		} else {
			// A null argument is reported as ClassCastException rather than NullPointerException.
			throw new ClassCastException("No File Objects");
		}
	}

}
