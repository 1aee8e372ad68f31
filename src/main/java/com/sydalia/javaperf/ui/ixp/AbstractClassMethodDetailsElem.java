/*
 * Base for class and method detail rows that tracks a pending-change code;
 * PendingChanges.NO_PENDING is the default, and isPending reports any other value.
 */
package com.sydalia.javaperf.ui.ixp;

public abstract class AbstractClassMethodDetailsElem {
	
	protected int	 	pendingChangeType 	= PendingChanges.NO_PENDING;
	
	public final static String EMPTY_STR = "";

	public int getPendingChangeType() {
		return pendingChangeType;
	}

	public void setPendingChangeType(int pendingChangeType) {
		this.pendingChangeType = pendingChangeType;
	}
	
	public boolean isPending() {
		return (pendingChangeType != PendingChanges.NO_PENDING); 
	}
	
}
