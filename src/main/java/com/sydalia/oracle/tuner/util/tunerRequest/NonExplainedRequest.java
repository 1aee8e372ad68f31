package com.sydalia.oracle.tuner.util.tunerRequest;

import com.sydalia.db.shared.RequestTimeFrameParser;

/**
 * Request for statements not yet explained, selected by time frame, object list and a
 * top-statements count.
 */
public interface NonExplainedRequest extends InputRequest {
	public RequestTimeFrameParser getTimeFrame();
        public String getObjInList(); 
        public int getTopStmts();
        public String getInstanceId();
}
