/*
 * Rewrites WORK_TIME_IMPACT_PCT in each row, and CPU_WORK_TIME_IMPACT_PCT when present, as a
 * percentage of the total service time held by the WorkImpactFormatterInfo registered under
 * FORMATTER_TYPE. The values are formatted with two decimals and replaced in place.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.query.QueryInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.jdom.Element;

public class WorkImpactFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "work-impact";
	public static final String WORK_IMPACT_COLUMN = "WORK_TIME_IMPACT_PCT";
	public static final String CPU_WORK_IMPACT_COLUMN = "CPU_WORK_TIME_IMPACT_PCT";

	
	public WorkImpactFormatter()
	{
		this.setFormatterType(FORMATTER_TYPE);
	}
	
	public void execute(QueryInfo query, Element rowSet)
			throws FocalPointException
    {
		QueryFormattersInfo queryFormatters = query.getQueryFormatters();
		
		WorkImpactFormatterInfo formatInfo = (WorkImpactFormatterInfo) queryFormatters.getFormatInfo(FORMATTER_TYPE);
		
		String tempServiceTimeSum = formatInfo.getServiceTimeSum();
		// With no service time sum, whether null or empty, the row set is returned untouched and
		// still holds raw values.
		if (tempServiceTimeSum!=null && !tempServiceTimeSum.equals("")) {
			double serviceTimeSum = Double.parseDouble(tempServiceTimeSum);
	
			List<?> rowsList = rowSet.getChildren("row");
			int size = rowsList.size();
			
			if (size>0) {
				for (int i = 0; i < size; i++) {
					Element rowElm = (Element)rowsList.get(i);
					Element boldElm = rowElm.getChild(WORK_IMPACT_COLUMN);
					String workImpactStr = boldElm.getText();
					
					double workImpact = Double.parseDouble(workImpactStr);
					double workImpactPct = 0;
					
					// A zero sum yields 0.00 instead of a division; otherwise, for example, 250 of
					// 1000 gives 25.00.
					if (serviceTimeSum != 0) {
						workImpactPct = (workImpact/serviceTimeSum) * 100;
					}
					// DecimalFormat uses the default locale, so the decimal separator may not be a
					// period, and it rounds half-even.
					NumberFormat formatter = new DecimalFormat("#0.00");
					String workImpactPctStr = formatter.format(workImpactPct);
				
					boldElm.setText(workImpactPctStr);
					
					boldElm = rowElm.getChild(CPU_WORK_IMPACT_COLUMN);
					// The CPU column is optional, while the work column is required in every row.
					if (boldElm!=null) {
						String cpuWorkImpacrStr = boldElm.getText();
						
						double cpuWorkImpact = Double.parseDouble(cpuWorkImpacrStr);
						double cpuWorkImpactPct = 0;
						
						if (serviceTimeSum != 0) {
							cpuWorkImpactPct = (cpuWorkImpact/serviceTimeSum) * 100;
						}
						String cpuWorkImpactPctStr = formatter.format(cpuWorkImpactPct);
						boldElm.setText(cpuWorkImpactPctStr);
					}
				}
			}
			
		}
		

	}
}
