package com.sydalia.portal.data.utility;

/**
 * classes implementing UtilityAction will
 * return true upon success, false otherwise
 *
 */
public interface UtilityAction {

	/**
	 * Returns true on success and false on failure.
	 */
	public boolean executeAction();
	
}
