/*
 * Disables all metrics. absorb runs the DisableAllMetrics query with an empty parameter table.
 * getProxyRequest returns a request element with id "119" and key DISABLE_ALL_METRICS. The
 * constructor always passes true to OperatorBasic.
 */
package com.sydalia.alerts.settings.operators;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

import org.jdom.Element;

public class DisableMetricsOperator extends OperatorBasic {
	
	public DisableMetricsOperator () {
		super (true);
	}
	
	@Override
	public void absorb() throws PssInternalException {
		Hashtable<String, String> queryParameters = new Hashtable<>();
		new I3DbQuery("DisableAllMetrics", "in_alerts_settings.xml", queryParameters);
	}

	@Override
	public Element getProxyRequest() throws PssInternalException {
		Element requestElement = new Element("request");
		
		requestElement.setAttribute("id", "119");
		requestElement.setAttribute("key", "DISABLE_ALL_METRICS");
	
		return requestElement;
	}
}
