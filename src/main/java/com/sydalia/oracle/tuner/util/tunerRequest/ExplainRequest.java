/*
 * Request view for explaining one statement: identifiers and hash values as strings, boolean
 * options for parsing, plan collection and parsing-info upgrade, and explain credentials.
 */
package com.sydalia.oracle.tuner.util.tunerRequest;

public interface ExplainRequest extends InputRequest {
	public String getStatementId();
        public String getInstanceId();
	public boolean withParse();
	public String getPlanHashValue();
	public String getHashValue();
    	public String getPlanType();
	public String getExistingPlanId();
	public boolean collectPlan();
        public boolean upgradeParsingInfo();
        public String getExplainUser();
        public String getExplainPassword();
}
