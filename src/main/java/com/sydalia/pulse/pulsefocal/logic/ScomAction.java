/*
 * Turns a metric under alert into one line for the Scom file. The constructor copies the metric's
 * instance, metric and server names into the Action base and keeps the metric itself. activate
 * formats the metric's values and hands the line to the shared ScomFileWritter, logging instead of
 * throwing when the write fails.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.action.scom.ScomFileWritter;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;

/** 
 * ScomAction.java <p>
 * Purpose:
 * This class represents an Scom action. It writes the data of the Metric under alert as a line
 * through the ScomFileWritter.
 */ 

public class ScomAction extends Action
{
	private static LogServices rLogger = FocalController.rLogger;
	private Metric m_metric;
	private ScomFileWritter m_scomFileWritter = ScomFileWritter.getInstance();

	public ScomAction(Metric metric)
	{
		super(metric.instanceName, metric.metricName, metric.serverMachineName);
		m_actionType = "SCOM";
		m_metric = metric;
	}	    

	public void activate()
	{	
		// The items string is built once so the written line and every log message show the same
		// values.
		String itemsList = m_metric.formatValuesForSnmp(m_metric); 
		try{
			m_scomFileWritter.writeLine(m_metric.metricName, m_serverMachineName, m_instanceName, m_metric.getStatusAlertString(m_metric.alert), itemsList);
		}catch(PssInternalException e){
			rLogger.severe("Error activating a Scom action For metric: "+m_metric.metricName+" server: "+m_serverMachineName+" instance: "+m_instanceName+" status: "+m_metric.getStatusAlertString(m_metric.alert)+" items: "+itemsList);
			// Failures are logged at SEVERE and not rethrown, so a caller of activate never sees
			// the write error.
			rLogger.log(LogServices.SEVERE,"3555057",new Object[]{m_metric.metricName, m_serverMachineName, m_instanceName, m_metric.getStatusAlertString(m_metric.alert), itemsList},e);
		}
		rLogger.fine("Scom line is was written for metric: "+m_metric.metricName+" server: "+m_serverMachineName+" instance: "+m_instanceName+" status: "+m_metric.getStatusAlertString(m_metric.alert)+" items: "+itemsList);
	}
}
