/*
 * Fixed float priorities for sync files, from MAIN at 1000 up to DIM at 5000 in steps of 1000;
 * SyncFile orders files through Priority's compareTo.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.setup.core.types.Priority;

public class FilePriority extends Priority {

	public FilePriority(float priority) {
		super(priority);
	}
	
	public static final FilePriority MAIN = new FilePriority(1000);
	public static final FilePriority INFRA_PW_AND_EVENTS_DIFF = new FilePriority(2000);
	public static final FilePriority INFRA_PW_NOTIFY = new FilePriority(3000);
	public static final FilePriority PRODUCTS = new FilePriority(4000);
	public static final FilePriority DIM = new FilePriority(5000);
}
