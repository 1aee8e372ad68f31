package com.sydalia.sap.bi.services;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.Execution;
import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsRetriever;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Date;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Builds an XML response locating a process chain execution by log id, with time windows around
 * its start.
 */
public class AlertsLaunch {
	/**
	 * One day in milliseconds (86,400,000). It is a long, so multiplying by 1000 or 7 does not
	 * overflow int arithmetic.
	 */
	private static final long dayDuration = 24*60*60*1000;
	public String getParams(Parameters parameters) throws SapBiException {
		// Get the params
		String instanceID = parameters.getParamByKey("INSTANCE_ID");
		SAPInstanceParams instance;
		
		try {
			instance = new SAPInstanceParams(Integer.parseInt(instanceID));
		} catch (FocalPointException e) {
			throw new SapBiException("Couldn't get instance " + instanceID, e);
		} catch (PssInternalException e) {
			throw new SapBiException("Couldn't get instance " + instanceID, e);
		} catch (Throwable t) {
			throw new SapBiException("Couldn't get instance " + instanceID, t);
		}
		// Captured once so that all capped end times share the same "now".
		long now = (new java.util.Date()).getTime();
		
		// look for PC executions between today-1000 days to now, so if there is executed PC, it will always be found 
		ProcessChainsRetriever execList = new ProcessChainsRetriever(instance
				.getParams(), new java.util.Date(new java.util.Date().getTime()-1000*dayDuration));
		String execution = parameters.getParamByKey("PROCESS_CHAIN");
		// The executionID filed in the XML looks like "PROCESS: (<log id>)", so we need to extract the correct log id
		int index = execution.indexOf('(');
		// Drops everything up to and including the first '(' and the last character, so "PROCESS:
		// (123)" becomes "123"; with no '(' the index is -1 and only the trailing character is
		// cut.
		execution = execution.substring(index + 1, execution.length() - 1);
	
		// Find the execution
		Element elemResponse = new Element("response");
		Element elemItem = new Element("GANT_ITEM_ID");
		elemResponse.addContent(elemItem);
		// TODO: is a hash worth it?
		for (Execution e : execList) {
			if (e.getLogID().equals(execution)) {
				elemItem.setText(execution);
				long startTime = e.getStartTime().getTime();
				//can also send the end time, when reached from the activity matrix
				elemResponse.addContent(new Element("TREE_ITEM_ID").setText(e.getTechnicalName()));
				// The slice spans one day either side of the start, and the time frame spans seven
				// days. For example, a start of 1,000,000,000 ms gives a SLICE_FROM of
				// 913,600,000.
				elemResponse.addContent(produceDataElement("SLICE_FROM", startTime - dayDuration));
				// End bounds are capped at the current time so the window never reaches into the
				// future.
				elemResponse.addContent(produceDataElement("SLICE_TO", min(now, startTime + dayDuration)));
				elemResponse.addContent(produceDataElement("TIME_FRAME_FROM", startTime - 7*dayDuration));
				elemResponse.addContent(produceDataElement("TIME_FRAME_TO", min(now, startTime + 7*dayDuration)));
			}
		}
		// When no execution matches, the response still holds an empty GANT_ITEM_ID and nothing
		// else.
		return new XMLOutputter().outputString(elemResponse);
	}
	private long min(long n1, long n2) {
		return (n1 > n2) ? n2 : n1;
	}
	
	private Element produceDataElement(String name, long date) {
		String s = String.valueOf(date);
		return new Element(name).setText(s);
	}
}
