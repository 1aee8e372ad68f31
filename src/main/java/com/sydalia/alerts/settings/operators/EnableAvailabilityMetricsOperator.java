/*
 * Enables the availability metrics. absorb runs the EnableAvailabilityMetrics query with an empty
 * parameter table. getProxyRequest returns a request element with id "120" and key
 * ENABLE_ALL_AVAILABILITY_METRICS. The constructor always passes true to OperatorBasic.
 */
package com.sydalia.alerts.settings.operators;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

import org.jdom.Element;

public class EnableAvailabilityMetricsOperator extends OperatorBasic {

	public EnableAvailabilityMetricsOperator () {
		super (true);
	}

	@Override
	public void absorb() throws PssInternalException {
		Hashtable<String, String> queryParameters = new Hashtable<String, String>();
		new I3DbQuery("EnableAvailabilityMetrics", "in_alerts_settings.xml", queryParameters);
	}

	@Override
	public Element getProxyRequest() throws PssInternalException {
		Element requestElement = new Element("request");
		
		requestElement.setAttribute("id", "120");
		requestElement.setAttribute("key", "ENABLE_ALL_AVAILABILITY_METRICS");
	
		return requestElement;
	}

}
