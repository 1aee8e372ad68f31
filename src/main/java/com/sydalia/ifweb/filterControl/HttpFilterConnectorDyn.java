/*
 * Implements the connector for dynamic installations: the command URI is
 * "<action>_www_instrument", the restart marker is Instrument.stat, and the status is read from
 * the filter's HTML status table.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class HttpFilterConnectorDyn extends HttpFilterConnectorBase
{

	public HttpFilterConnectorDyn(WebInstanceInfo instanceInfo) {
		super(instanceInfo);
	}

	@Override
	protected int checkStatus(String filterResponseStr)  throws ServerBusyException {
		// The busy check comes first and throws, which executeCommand turns into its busy fault.
		if (filterResponseStr.indexOf("Instrumentation filter is busy handling management request from another thread. Please try again later") != -1)
			throw new ServerBusyException();

		// Needs the status header cell and then an On or Off cell; anything else is logged and
		// returns UNKNOWN, and this parser never returns FAULT.
		if (filterResponseStr.indexOf("<td><h2> Filter Status: </h2></td>") != -1) {
			if (filterResponseStr.indexOf("<td><h2> On </h2></td>") != -1) {
				return IConnector.FILTER_RES_ON;
			}
			else if (filterResponseStr.indexOf("<td><h2> Off </h2></td>") != -1) {
				return IConnector.FILTER_RES_OFF;
			}
			else {
				logger.config("6530156", "Malformed filter response", "<td><h2> On </h2></td> or <td><h2> Off </h2></td>");
			}
		}
		else {
			logger.config("6530156", "Malformed filter response", "<td><h2> Filter Status: </h2></td>");
		}
		return IConnector.FILTER_RES_UNKOWN;
	}

	protected String getCommandUri(String action) {
		// For example, action "status" gives "status_www_instrument".
		return new StringBuilder().append(action).append("_").append("www_instrument").toString();
	}

	/**
	 * No query parameters are sent for any action.
	 */
	protected String getCommandUriParams(String action) {
		return "";
	}

	@Override
	public String getRestartFileName() {
		return "Instrument.stat";		
	}
}
