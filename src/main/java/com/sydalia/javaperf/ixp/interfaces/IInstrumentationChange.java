package com.sydalia.javaperf.ixp.interfaces;

/**
 * A change in instrumentation to be applied, identified by its unique id,
 * together with a flag telling whether the change was applied successfully.
 */
public interface IInstrumentationChange {
	/**
	 * The id of the node the change applies to.
	 */
	String getUniqueId();
	String getInstrumentationType();
	/**
	 * Identifies the calling context the change is tied to.
	 */
	String getCallingContextUniqueId();
	boolean isInstrumentationEnabled();
	boolean isChangeAppliedSuccessfully();
	/**
	 * Lets the applier record the outcome on the change object itself.
	 */
	void setChangeAppliedSuccessfully(boolean changeAppliedSuccessfully);
}
