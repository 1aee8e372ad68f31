/*
 * Request view with a time window, a set timestamp, and statement, plan-type and instance
 * identifiers as strings.
 */
package com.sydalia.oracle.tuner.util.tunerRequest;

import java.sql.Timestamp;

public interface BindSetsRequest extends InputRequest {
	public Timestamp getFromTime();
        public Timestamp getToTime();
	public Timestamp getSetTimeStamp();
	public String getStatementId();
	public String getPlanType();  
	public String getInstanceId();
}
