/*
 * Prepare step of the baseline plan. It turns the request's time range into millisecond bounds,
 * checks the summary level, and passes the bounds to BaselineTimesFiller, which fills the baseline
 * table and queues the query on this step.
 */
package com.sydalia.insight.jfrd.plan;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.jfrd.analyzer.BaselineTimesFiller;
import com.sydalia.insight.jfrd.request.InsightRequest;

import java.sql.Timestamp;

public class BaselinePrepareStep extends Step{
	
	
	public BaselinePrepareStep() throws InsightException {
		super();
		
	}
	
	public void buildSql(InsightRequest insightRequest,int sequenceNumber) throws InsightException {
		super.buildSql(insightRequest,sequenceNumber);

		try {						
		    // first insert all the times into the subprime table
		    
		    Timestamp FromTime = Timestamp.valueOf(insightRequest.getHeader().getTimeRange().getFrom());
		    Timestamp ToTime = Timestamp.valueOf(insightRequest.getHeader().getTimeRange().getTo());
		    // The same offset is added to both bounds, so the width of the range does not change.
		    long from = FromTime.getTime() + TimeUtils.getMillisI3TZOffsetOffset(); // set new TZ offset if required
		    long to = ToTime.getTime() + TimeUtils.getMillisI3TZOffsetOffset(); 
			   		    
		    // The summary name is mapped to a table level and then to a time slice. A result of -1
		    // means the summary is not supported.
		    int timeSlice = TimeUtils.getTimeSlice(TimeUtils.getTableSummaryLevel(insightRequest.getHeader().getTimeRange().getSummery()));
		    if (timeSlice==-1) {
		      // This exception is thrown inside the try, so the catch below wraps it again in a
		      // 3010007 InsightException.
		      throw new InsightException(StringUtils.replaceParam("3010117", new String[]{insightRequest.getHeader().getTimeRange().getSummery()}));
		    } 
		    
		    // The filler is given this step so that setQuery can register its query here.
		    // updateBaselineTbl runs before setQuery.
		    BaselineTimesFiller btf = new BaselineTimesFiller(this,from,to,timeSlice);
		    btf.updateBaselineTbl();
		    btf.setQuery();
		    
		} catch (Exception e) {
			throw new InsightException(new PsiLogMsg("3010007"),e);
		}
	}
}
