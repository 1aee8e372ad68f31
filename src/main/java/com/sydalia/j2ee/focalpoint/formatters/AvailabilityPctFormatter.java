/*
 * Rewrites each row's AVAILABILITY_PCT value in place, turning an availability amount in minutes
 * into a percentage of the query's time frame. The frame bounds come from the
 * AvailabilityPctFormatterInfo registered on the query under FORMATTER_TYPE, which must already
 * have parsed both dates.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.j2ee.focalpoint.FpLogger;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

public class AvailabilityPctFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "availability-pct";
	public static final String AVAILABILITY_PCT_COLUMN = "AVAILABILITY_PCT";
	
	public AvailabilityPctFormatter()
	{
		this.setFormatterType(FORMATTER_TYPE);
	}
	
	public void execute(QueryInfo query, Element rowSet)
			throws FocalPointException
    {
		QueryFormattersInfo queryFormatters = query.getQueryFormatters();
		
		AvailabilityPctFormatterInfo formatInfo = (AvailabilityPctFormatterInfo) queryFormatters.getFormatInfo(FORMATTER_TYPE);
		
		
		Date fromTimeFrame = formatInfo.getFromTimeFrame();
		Date toTimeFrame = formatInfo.getToTimeFrame();
		
		// One second is added to the time frame length
		double timeDiff = (double)(toTimeFrame.getTime() - fromTimeFrame.getTime() + 1000);
		
		
		// Length of the time frame in minutes
		double minutesDiff = timeDiff / 60000.0;
		
		FpLogger.getLogger().fine("-1", "AvailabilityPctFormatter." +
				" from = " + fromTimeFrame + " to = " + toTimeFrame + " timeDiff = " + minutesDiff, null);
		
		
		List<Element> rowsList = rowSet.getChildren("row");
		Element row, availElm;
		
		
		// Convert each row's availability sum into a percentage of the entire time frame
		for (int i = 0; i < rowsList.size(); i++) {
			row = rowsList.get(i);
			// Every row must carry this column; it is updated, never added.
			availElm = row.getChild(AVAILABILITY_PCT_COLUMN);
			if (availElm.getText() != null && !availElm.getText().equals("")) {
				double availSum = Double.parseDouble(availElm.getText());
				// Example: from 10:00:00 to 10:59:59 gives 3,600,000 ms, or 60 minutes, so a sum
				// of 45 becomes 75.0.
				double pct = (availSum/minutesDiff)*100.0;
				availElm.setText("" + pct);
			} else {//Must be 0
				// Empty text is taken as no availability and written as 0 instead of being parsed.
				availElm.setText("0");
			}

		}
		

	}
}
