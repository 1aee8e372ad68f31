package com.sydalia.db.collector.shared.util;

/**
 * Implemented by collector components that report their own running statistics for maintenance.
 */
public interface MaintenanceAPI {

	/**
	 * Returns a readable description of the component's statistics, one line per figure.
	 */
	public String getMaintenanceInfo();
}
