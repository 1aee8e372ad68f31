package com.sydalia.j2ee.focalpoint.findings;

/**
 * Base for raw data rows; only the query name is held here, so field storage is left to
 * subclasses.
 */
public abstract class AbstractFindingRawData implements FindingRawDataInterface {

	protected String queryName;

	protected AbstractFindingRawData(String queryName) {
		this.queryName = queryName;
	}

	public String getQueryName() {
		return queryName;
	}

}
