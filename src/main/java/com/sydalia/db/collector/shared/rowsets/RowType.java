/*
 * Row kinds, each pairing a four-letter code with a longer full name that contains that code, read
 * through ShortName() and FullName().
 */
package com.sydalia.db.collector.shared.rowsets;

public enum RowType {
	//Short Name, Full name	
	BATCH_TEXT								("SQBX", "SQBX_BATCH_TEXT"),
	SESSIONS_STMT							("SQSE", "PW_SQSE_SESSIONS_STMT_STATS"),
	STATEMENTS								("SQSM", "PW_SQSM_STATEMENTS");

	
	// Members
	private final String shortName;
	private final String fullName;
	
	// Constructor
	private RowType(String shortName, String fullName) {
		this.shortName = shortName;
		this.fullName = fullName;
	}
	
	// ShortName
	public String ShortName() {
		return this.shortName;
	}
	
	// FullName
	public String FullName() {
		return this.fullName;
	}
	
}
