package com.sydalia.tpm.formatters;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.format.AFormatter;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.tpm.expert.shared.JvmStatusManager;

import java.util.List;

import org.jdom.Element;

/**
 * 
 * We need to add the jvm status for the nodes in the TtM forrest.
 */
public class JvmStatusFormatter extends AFormatter
{
	public static final String FORMATTER_TYPE = "jvm-status";
	
	public static final String JVM_STATUS_COLUMN = "JVM_STATUS";	
	public static final String WEB_INSTANCE_STATUS_COLUMN = "AVAIL_CURRENT_STATUS";
	public static final String INSTANCE_ID_COLUMN = "INSTANCE_ID";
	public static final String IS_MONITORED_COLUMN = "IS_MONITORED";
		
	//the TPM status codes
	private static final String ACTIVE_STATUS_CODE = "40";
	private static final String INACTIVE_STATUS_CODE = "41";
	private static final String UNKNOWN_STATUS_CODE = "45";
	private static final String UNMONITORED_STATUS_CODE = "220";
	private static final String ALL_STATUS_CODE = "0";
	
	private static final String ALL_INSTANCE_ID = "0";

	
	public JvmStatusFormatter()
	{
		super();
		setFormatterType(FORMATTER_TYPE);
	}

	/**
	 * Adds the jvm status columns to every row.
	 * 
	 * @param queryInfo - the query info object
	 * @param element - the query result as JDOM
	 */
	public void execute(QueryInfo queryInfo, Element element) throws FocalPointException
	{
		List rows = element.getChildren("row");
		
		
		int rowsLen = rows.size();
		//need to add the jvm status
		if (rowsLen > 0)
		{
			for (int i = 0; i < rowsLen; i++)
			{
				Element row = (Element) rows.get(i);
				// Every row must have INSTANCE_ID; a row without it throws NullPointerException.
				String jvmId = row.getChild(INSTANCE_ID_COLUMN).getText();
				String isMonitored = null;
				if (row.getChild(IS_MONITORED_COLUMN) != null)
					isMonitored = row.getChild(IS_MONITORED_COLUMN).getText();
				
				String status = null;
				Element jvmStstusElem = new Element(JVM_STATUS_COLUMN);
				Element webStstusElem = new Element(WEB_INSTANCE_STATUS_COLUMN);
				// The aggregate instance id 0 always gets status 0, before the monitored flag or
				// the manager is consulted.
				if (jvmId.equals(ALL_INSTANCE_ID)) //all instance (node)
				{
					jvmStstusElem.setText(ALL_STATUS_CODE);
				}
				else if (isMonitored != null && isMonitored.equals("F")) {
					jvmStstusElem.setText(UNMONITORED_STATUS_CODE);					
				} else 
				{								
					// A null status, or any status besides the three known ones, maps to unknown
					// (45).
					status = JvmStatusManager.getJvmStatus(jvmId);
					if ((status != null) && status.equals("ACTIVE"))
						jvmStstusElem.setText(ACTIVE_STATUS_CODE);
					else if ((status != null) && status.equals("INACTIVE"))
						jvmStstusElem.setText(INACTIVE_STATUS_CODE);
					else if ((status != null) && status.equals("UNMONITORED"))
						jvmStstusElem.setText(UNMONITORED_STATUS_CODE);						
					else 
						jvmStstusElem.setText(UNKNOWN_STATUS_CODE);
					
				}
				row.addContent(jvmStstusElem);
				// The web status column always mirrors the JVM status code.
				webStstusElem.setText(jvmStstusElem.getText());
				row.addContent(webStstusElem);  // for Web JMS Layer use
			}
		}
	}
}
