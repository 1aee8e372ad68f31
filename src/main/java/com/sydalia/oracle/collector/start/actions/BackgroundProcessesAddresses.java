/*
 * Supplies the query and file names that let the shared process-address logic handle background
 * processes.
 */
package com.sydalia.oracle.collector.start.actions;

import com.sydalia.oracle.collector.start.GlobalVariables;

public class BackgroundProcessesAddresses extends ProcessAddressesAbstract {

	public BackgroundProcessesAddresses(GlobalVariables gb) {
		super(gb);
	}

	@Override
	protected String getFileName() {
		return "BG_PROC_ADDR_FILE";
	}

	@Override
	protected String getQueryName() {
		return "ORACLE_BG_PROC_ADDR";
	}

}
