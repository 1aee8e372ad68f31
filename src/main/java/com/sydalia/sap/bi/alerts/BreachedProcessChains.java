package com.sydalia.sap.bi.alerts;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsRetriever;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.SLAResult;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.shared.util.exception.PssInternalException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.jdom.Element;

/**
 * This class represents a "Breached ProcessChains" view. it retrieves process chains that were set as
 * Breached or Warning.
 */
public class BreachedProcessChains extends AbstractMetric
{
	/** The final metric's ID */
	private static final String METRIC_ID = "sap-bi-alerts-breach-response";
	
	/**
	 * The metric's ID
	 */
	protected String getMetricID() {
		return METRIC_ID;
	}
	
	/**
	 * Fetch the relevant data, according to the BreachedProcessChains specification
	 * @param instanceId	The requested instance ID
	 * @return	ArrayList of the data elements (will be formatted as ROWs in the XML)
	 * @throws PssInternalException 
	 * @throws SapBiException 
	 */
	protected ArrayList<Element> fetchData(Integer instanceId) throws PssInternalException, SapBiException
	{
		// set the execution list start date to past 2 weeks (14 days)
		GregorianCalendar startTime = new GregorianCalendar();
		// The window is 14 calendar days back from now, including the current time of day.
		startTime.add(GregorianCalendar.DAY_OF_MONTH, -14);
		
		ArrayList<Element> elmList = new ArrayList<Element>();
		
		SAPInstanceParams instance = new SAPInstanceParams(instanceId);

		// Skip BW
		if (!instance.isBI()) {
			// Non-BI instances give an empty row list, which doWork still wraps in a normal
			// response with code 0.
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
		
		// We now have the processChains, return all Breached (YELLOW/RED) results
		ArrayList<Execution> exArr = new ArrayList<Execution>(exMap.values());
		int i = 0;
		
		for(Execution ex : exArr)
		{
			// Only the latest execution per chain is judged, so a chain whose last run was GREEN
			// is not shown even if earlier runs breached.
			if(ex.getSLA() == SLAResult.GREEN) continue;
			
			// run the smart alert
			runSmartAlert(instance.getParams(), ex);
			
			// create a single row that presents the relevant data of a process chain

			// create element for row
			Element rowElm = new Element("row");
			// rownum counts only emitted rows, starting at 0.
			rowElm.setAttribute("rownum", Integer.toString(i));
			rowElm.setAttribute("filled", "false");
			
			// add status
			Element statusElm = new Element("status");
			if(ex.getSLA() == SLAResult.YELLOW)
			{
				// YELLOW is shown as status 1; any other non-GREEN SLA is shown as 2.
				statusElm.setText("1");
			}
			else
			{
				statusElm.setText("2");
			}
			rowElm.addContent(statusElm);

			// add process chain and execution id
			Element PCElm = new Element("processChain");
			PCElm.setText(ex.getTechnicalName() +" (" + ex.getLogID() + ")");
			rowElm.addContent(PCElm);
			
			// "durationAndExecutionStartTime" format: "0d 00:00:43.4 / 2011-02-20 11:02:05"
			Element dateElm = new Element("durationAndExecutionStartTime");

			// calculate duration element
			long sec = ex.getDuration() / 1000L;
			// Duration is in milliseconds; for example, 43400 ms gives "0d 00:00:43.4".
			long days = ex.getDuration() / 1000L / 3600L / 24L;
			
			// seconds . tenths of a second
			String display = String.format("%1dd %02d:%02d:%02d.%1d", days, sec / 3600 - days*24, (sec % 3600) / 60, sec % 60, ex.getDuration() % 1000 / 100);

			// calculate execution start time element
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateElm.setText(display + " / " + dfm.format(ex.getStartTime()));

			rowElm.addContent(dateElm);
			
			// add thresholds. format: "<near breach threshold> / <breach threshold>"
			Element thrElm = new Element("thresholds");

			// calculate near breach threshold
			sec = (long)ex.getNearBreachThreshold();
			days = sec / 3600 / 24;
			display = String.format("%1dd %02d:%02d:%02d.%1d", days, sec / 3600 - days*24, (sec % 3600) / 60, sec % 60, 0);
			
			// calculate breach threshold
			sec = (long)ex.getBreachThreshold();
			days = sec / 3600 / 24;
			String tmp = String.format("%1dd %02d:%02d:%02d.%1d", days, sec / 3600 - days*24, (sec % 3600) / 60, sec % 60, 0);
			
			// arrange the threshold element
			thrElm.setText(display + " / " + tmp);
			rowElm.addContent(thrElm);
			
			elmList.add(rowElm);
			i++;
		}

		return elmList;
	}
}
