package com.sydalia.oracle.tuner.util.tunerRequest;

/**
 * Request scoped to one object and an existing plan id.
 */
public interface PlanExplainSetsRequest extends InputRequest {
	public String getObjName();
        public int getPlanID();
        public String getObjOwner();
        public String getInstanceId();
}
