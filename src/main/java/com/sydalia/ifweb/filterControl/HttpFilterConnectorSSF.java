/*
 * Implements the connector for the server-side filter: the command URI is "i4web_<action>", the
 * restart marker is pss_restart.stat, and the On/Off status page is parsed. An On page with a
 * red-highlighted span reports FAULT and stores the span text as the error message.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class HttpFilterConnectorSSF extends HttpFilterConnectorBase
{
	public HttpFilterConnectorSSF(WebInstanceInfo instanceInfo)	{
		super(instanceInfo);
	}
	
	protected int checkStatus(String response) throws ServerBusyException {
		if (response.indexOf("Precise for Web Filter is : <b>On</b>") >= 0) {
			final String errorStartStr = "<span style='background-color: red'>"; 
			// The error text lies between the red span's opening tag and the next closing span;
			// text "timeout" there gives "Collector error: timeout".
			int errorStart = response.indexOf(errorStartStr);
			if (errorStart >= 0) {
				int errorEnd = response.indexOf("</span>", errorStart + errorStartStr.length());
				// A span with no closing tag is treated as no error and reports ON.
				if (errorEnd < 0) { 
					return IConnector.FILTER_RES_ON;
				}
				
				checkResponeErrMsg =
					"Collector error: " +
					response.substring(errorStart + errorStartStr.length(), errorEnd);
				
				return IConnector.FILTER_RES_FAULT;
			}
			return IConnector.FILTER_RES_ON;
		}
		// Reads the field that perform has just set to this same response.
		if (filterResponseStr.indexOf("Precise for Web Filter is : <b>Off</b>") >= 0) {
			return IConnector.FILTER_RES_OFF;
		}
		return IConnector.FILTER_RES_UNKOWN;
	}

	@Override
	protected String getCommandUri(String action) {
		return "i4web_" + action;
	}

	@Override
	protected String getCommandUriParams(String action) {
		return "";
	}

	@Override
	public String getRestartFileName() {
		return "pss_restart.stat";		
	}

}
