/*
 * Fixed priority values for the kinds of setup process, stepping by 1000 from SERVER to LAST, plus
 * a way to invert them.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.infra.setup.core.types.Priority;

/**
 *  Order of specific major model process items
 *
 */
public class SetupProcessPriority extends Priority {

	public static final SetupProcessPriority SERVER 		= new SetupProcessPriority(1000);

	public static final SetupProcessPriority FRAMEWORK 	= new SetupProcessPriority(2000);
	public static final SetupProcessPriority FOCAL 		= new SetupProcessPriority(3000);
	public static final SetupProcessPriority APPTIER 		= new SetupProcessPriority(4000);
	public static final SetupProcessPriority LAST 			= new SetupProcessPriority(5000);
	
	public SetupProcessPriority(float priority) {
		super(priority);
	}

	public SetupProcessPriority reverse() {
		// Negates into a new object, so FOCAL's 3000 becomes -3000 and the order of any two
		// priorities flips, while the constants stay unchanged.
		return new SetupProcessPriority(-getPriority());
	}
}
