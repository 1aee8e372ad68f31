package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.query.QueryInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.jdom.Element;

/**
 * This formatter adds a "percentage" work impact notation to the data.
 */
public class WorkImpactFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "work-impact";
	
	public static final String WORK_IMPACT_COLUMN = "WORK_TIME_IMPACT_PCT";
	public static final String CPU_WORK_IMPACT_COLUMN = "CPU_WORK_TIME_IMPACT_PCT";
	
	public WorkImpactFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * This formatter adds a "percentage" work impact notation to the data.
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{		
		QueryFormattersInfo formattersInfo = queryInfo.getQueryFormatters();
		WorkImpactFormatterInfo info = (WorkImpactFormatterInfo) formattersInfo.getFormatInfo(FORMATTER_TYPE);
		String tempServiceTimeSum = info.getServiceTimeSum();
		// If tempServiceTimeSum is null/empty String, we don't have an ApplicationName and can't calculate the percentage
		if(tempServiceTimeSum != null && !tempServiceTimeSum.equals("")) {
			// Text that is not a number throws NumberFormatException here, before any row is
			// changed.
			double serviceTimeSum = Double.parseDouble(tempServiceTimeSum);
			List rows = element.getChildren("row");
			
			int rowsLen = rows.size();
			if (rowsLen > 0)
			{
				for (int i = 0; i < rowsLen; i++)
				{
					Element row = (Element) rows.get(i);
					// Every row must have WORK_IMPACT_COLUMN, but an empty value is left as it is.
					Element boldElem = row.getChild(WORK_IMPACT_COLUMN);
					String workImpactStr = boldElem.getText();
					
					//format the work impact + convert it to string with only two places AFTER the dot
					NumberFormat formatter = new DecimalFormat("#0.00");
									
					if (workImpactStr != null && !workImpactStr.equals(""))
					{
						double workImpact = Double.parseDouble(workImpactStr);					
						double workImpactPct = 0;
						// A total of zero gives 0.00 rather than infinity or NaN. For example, 25
						// out of 200 gives "12.50".
						if (serviceTimeSum != 0) 
							workImpactPct = (workImpact/serviceTimeSum) * 100; 
					
						String workImpactPctStr = formatter.format(workImpactPct);
						boldElem.setText(workImpactPctStr);
					}
					
					// The CPU column is optional, but when present it must hold a number, because
					// an empty value throws.
					boldElem = row.getChild(CPU_WORK_IMPACT_COLUMN);
					if (boldElem != null) {
						String cpuWorkImpacrStr = boldElem.getText();
						double cpuWorkImpact = Double.parseDouble(cpuWorkImpacrStr);					
						double cpuWorkImpactPct = 0;
						if (serviceTimeSum != 0) 
							cpuWorkImpactPct = (cpuWorkImpact/serviceTimeSum) * 100; 
					
						String cpuWorkImpactPctStr = formatter.format(cpuWorkImpactPct);
						boldElem.setText(cpuWorkImpactPctStr);
					}
				}
			}
		}
	}
}
