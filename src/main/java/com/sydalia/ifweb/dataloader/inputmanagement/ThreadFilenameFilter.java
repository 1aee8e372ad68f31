package com.sydalia.ifweb.dataloader.inputmanagement;

import com.sydalia.api.dataloader.inputmanagement.SuffixFilenameFilter;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This is a FilenameFilter that filter out all files properly named and that do
 * not belongs to the servers configured in dl-thread-mapping
 * 
 *
 */
public class ThreadFilenameFilter extends SuffixFilenameFilter implements
		Configurable, WWConfKeys {
	private static final String THREAD_NUM = "thread-num";

	/**
	 * length of file extension - signeture-file key. 
	 */
	private static final int POINT_LOC_FROM_END = 5;

	/**
	 * configuration key for the number of parts in the file name. 
	 */
	private static final String NUM_OF_NAME_PARTS = "num-of-name-parts";

	/**
	 * a list of pw servers per thread name.
	 */
	private List serversList;

	/**
	 * thread num
	 */
	private String threadNum;

	/**
	 * number of parts in the file name. 
	 */
	private long numOfNameParts;

	/**
	 * Default CTOR
	 */
	public ThreadFilenameFilter() {
		super();
	}

	public void init(Conf conf) {
		super.init(conf);
		Conf threadMapConf = conf.getConf("dl-thread-mapping");
		// The thread number names the child of dl-thread-mapping whose server list this filter
		// accepts.
		threadNum = conf.getString(THREAD_NUM);
		serversList = Arrays.asList(threadMapConf.getStringArray(threadNum,
				"server"));
		// Defaults to three name parts, so the server name follows the second underscore.
		numOfNameParts = conf.getLong(NUM_OF_NAME_PARTS, 3L);

	}

	public boolean accept(File dir, String name) {
		if (super.accept(dir, name)) {
			// Server names are compared uppercased, so the mapping must hold them in upper case to
			// match.
			return serversList.contains(extractServerName(name));
		} else {
			return false;
		}
	}

	/**
	 * extract from the files name the server, cutting off the leading name
	 * parts and the file ending
	 */
	private String extractServerName(String name) {
		int underscore1 = 0;
		// Skips numOfNameParts - 1 underscores; e.g. with 3 parts, "pw_load_SRV1.sign" starts the
		// server at index 8, after the second underscore.
		for (int i = 0; i < numOfNameParts - 1; i++) {
			underscore1 = name.indexOf("_", underscore1);
			underscore1++;
		}

		// Assumes a four-letter extension plus its dot; "pw_load_SRV1.sign" (length 17) ends the
		// server at index 12, giving "SRV1".
		int point = name.length() - POINT_LOC_FROM_END;
		return name.substring(underscore1, point).toUpperCase();
	}
}
