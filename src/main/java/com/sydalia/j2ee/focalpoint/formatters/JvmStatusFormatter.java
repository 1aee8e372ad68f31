/*
 * Appends a new JVM_STATUS child to each row. Its code is chosen from the row's INSTANCE_ID and
 * IS_MONITORED columns and, for monitored instances, from the live status in JvmStatusManager.
 * Both columns are required in every row. The element is added, not updated, so running the
 * formatter twice on a row set leaves two status children per row.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.j2ee.focalpoint.collectorComm.JvmStatusManager;

import java.util.List;

import org.jdom.Element;

/*
 * This formatter set the JVMStatus element in the database's JVMs rows
 */
public class JvmStatusFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "jvm-status";
	public static final String JVM_STATUS_COLUMN = "JVM_STATUS";
	public static final String INSTANCE_ID_COLUMN = "INSTANCE_ID";
	public static final String IS_MONITORED_COLUMN = "IS_MONITORED";
	private static final String ACTIVE_STATUS_CODE="40";
	private static final String INACTIVE_STATUS_CODE="41";
	private static final String UNKNOWN_STATUS_CODE="45";
	private static final String UNMONITORED_STATUS_CODE="220";
	private static final String ALL_STATUS_CODE = "0";
	private static final String ALL_INSTANCE_ID = "0";
	
	
	public JvmStatusFormatter()
	{
		this.setFormatterType(FORMATTER_TYPE);
	}
	
	public void execute(QueryInfo query, Element rowSet)
			throws FocalPointException
    {
		List<?> rowsList = rowSet.getChildren("row");
		int size = rowsList.size();
		
		if (size>0) {
			for (int i = 0; i < size; i++) {
				Element rowElm = (Element)rowsList.get(i);
				String jvmId = rowElm.getChild(INSTANCE_ID_COLUMN).getText();
				String isMonitored = rowElm.getChild(IS_MONITORED_COLUMN).getText();
				String jvmStatus = null;
				Element statusElem = new Element(JVM_STATUS_COLUMN);
				
				
				// The checks run in order: the all-instances row first, then unmonitored rows
				// flagged exactly F, so neither case reaches JvmStatusManager.
				if (jvmId.equals(ALL_INSTANCE_ID))
					statusElem.setText(ALL_STATUS_CODE);
				else if (isMonitored.equals("F"))
					statusElem.setText(UNMONITORED_STATUS_CODE);
				else {
					jvmStatus = JvmStatusManager.getJvmStatus(jvmId);
					// Status strings are matched exactly; null or any other value, such as
					// lowercase active, yields UNKNOWN_STATUS_CODE.
					if (jvmStatus!=null && jvmStatus.equals("ACTIVE"))
						statusElem.setText(ACTIVE_STATUS_CODE);
					else
						if (jvmStatus!=null && jvmStatus.equals("INACTIVE"))
							statusElem.setText(INACTIVE_STATUS_CODE);
							else
								statusElem.setText(UNKNOWN_STATUS_CODE);
				}
				
				rowElm.addContent(statusElem);
			}
		}

	}
}
