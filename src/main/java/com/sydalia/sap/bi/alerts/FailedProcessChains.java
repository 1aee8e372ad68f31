package com.sydalia.sap.bi.alerts;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsRetriever;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.shared.util.exception.PssInternalException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.jdom.Element;

/**
 * This class represents a "Failed ProcessChains" view. it retrieves process chains whose latest
 * execution during the past 14 days failed.
 */
public class FailedProcessChains extends AbstractMetric
{
	/** The final metric's ID */
	private static final String METRIC_ID = "sap-bi-alerts-failed-response";
	
	/**
	 * The metric's ID
	 */
	protected String getMetricID() {
		return METRIC_ID;
	}
	
	/**
	 * Fetch the relevant data, according to the FailedProcessChains specification
	 * @param instanceId	The requested instance ID
	 * @return	ArrayList of the data elements (will be formatted as ROWs in the XML)
	 * @throws PssInternalException 
	 * @throws SapBiException 
	 */
	protected ArrayList<Element> fetchData(Integer instanceId) throws PssInternalException, SapBiException
	{
		// set the execution list start date to past 2 weeks (14 days)
		GregorianCalendar startTime = new GregorianCalendar();
		startTime.add(GregorianCalendar.DAY_OF_MONTH, -14);
		
		ArrayList<Element> elmList = new ArrayList<Element>();
		
		SAPInstanceParams instance = new SAPInstanceParams(instanceId);

		// Skip BW
		if (!instance.isBI()) {
			return elmList;
		}
		
		ProcessChainsRetriever execList = new ProcessChainsRetriever(instance.getParams(), startTime.getTime());
		HashMap<String, Execution> exMap = new HashMap<String, Execution>();
				
		// fetch metadata from SAP
		for(Execution ex : execList)
		{
			String PCName = ex.getTechnicalName();
			
			// add the first occurrence
			if(!exMap.containsKey(PCName))
			{
				exMap.put(PCName, ex);
				continue;
			}
			
			// get the stored entry
			Execution tmp = exMap.get(PCName);
						
			// replace the map entry with the recent occurrence
			if(tmp.getStartTime().before(ex.getStartTime()))
			{
				exMap.remove(PCName);
				exMap.put(PCName, ex);
			}
			
		}
		
		// We now have the processChains, return all failed results
		ArrayList<Execution> exArr = new ArrayList<Execution>(exMap.values());
		int i = 0;
		for(Execution ex : exArr)
		{
			// Only the latest execution per chain counts: a chain that failed earlier but
			// succeeded last is not listed.
			if(ex.isSucceed()) continue;
			
			// run the smart alert
			runSmartAlert(instance.getParams(), ex);
			
			// create a single row that presents the relevant data of a process chain

			// create element for row
			Element rowElm = new Element("row");
			rowElm.setAttribute("rownum", Integer.toString(i));
			rowElm.setAttribute("filled", "false");
			
			// add status
			Element statusElm = new Element("status");
			// Every row here is failed, so status is always 2, the same value the breach view uses
			// for RED.
			statusElm.setText("2");
			rowElm.addContent(statusElm);

			// add process chain and execution id
			Element PCElm = new Element("processChain");
			PCElm.setText(ex.getTechnicalName() +" (" + ex.getLogID() + ")");
			rowElm.addContent(PCElm);

			// calculate execution start time element
			Element dateElm = new Element("executionStartTime");
			// Uses the JVM's default time zone.
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateElm.setText(dfm.format(ex.getStartTime()));

			rowElm.addContent(dateElm);
			
			elmList.add(rowElm);
			i++;
		}

		return elmList;
	}
}
