/*
 * Adds hyperlinks to the first column of Table responses for three application portlets, on the
 * worker thread. addTPMLogic sends the serverDetails request to look up the I3 UI URL and splits
 * it into protocol, host and port. It reads envId and the stored time frame from the preferences
 * and fills one of the three URL templates. It then marks the Column0 column as a link and
 * replaces each row's Column0 value with that URL, keeping the old text as Column0DisplayValue.
 * Any exception returns the response unchanged, so the link step cannot break the data.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;

import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.jdom.Element;

public class TPMMainGeneralSaveServletResourceResponseThread extends
		MainSaveServletResourceResponseThread {

	/**
	 * Request sent through getWSResponse; its free query returns the I3_UI_URL column read in
	 * addTPMLogic.
	 */
	private final String serverDetails = "<queries request_name=\"getI3ServerAndPort\" product=\"IN\" code=\"in-proxy-routing\" timeout=\"1200\" connection-pool=\"hsql\" single-connection=\"true\" types=\"true\">"
			+ "<system id=\"!~proxyId!~\" />"
			+ "<original-message-code routing=\"IN/FP\">pw-data-retrieve</original-message-code>"
			+ "<free-query id=\"501\">"
			+ "<query-text value=\"select INPX_URL I3_UI_URL from PS_INSM_SERVER_MACHINE sm inner join PS_INLL_INSTALLATION ll on ll.INLL_INSM_ID = sm.INSM_ID inner join PS_INPX_PROXY px on sm.INSM_INPX_ID = px.INPX_ID where INLL_INIT_CODE='FP' and INLL_INPR_CODE='IN'\" />"
			+ "</free-query>" + "</queries>";

	String urlToPreciseTransactions = "@protocol://@host:@port/i3/frsLaunch.htm?u=1&lpc=TP&e=1&lwc=Transactions&envid=@envId&tf=@from+@to+@summaryLevel+R&selectedItemInTree=@id";
	String urlToPreciseLocations = "@protocol://@host:@port/i3/frsLaunch.htm?u=1&lpc=TP&e=1&lwc=Transactions&envid=@envId&tf=@from+@to+@summaryLevel+R&rightDataTabs=locations_tab";
	String urlToPreciseUsers = "@protocol://@host:@port/i3/frsLaunch.htm?u=1&lpc=TP&e=1&lwc=Transactions&envid=@envId&tf=@from+@to+@summaryLevel+R&rightDataTabs=users_tab";

	public TPMMainGeneralSaveServletResourceResponseThread(
			PortletPreferences pf, String strRendererClass,
			RenderRequest req, String resourceId, Resource _res, Resource _resWebApp,
			Formatter _formatter, SDKObject sdkObject, String schemeServerPort,
			String contextPath, PortletSession pSession,
			ClassLoader classLoader) {

		super(pf, strRendererClass, req, resourceId, _res, _resWebApp, _formatter,
				sdkObject, schemeServerPort, contextPath, pSession, classLoader);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected String addTPMLogic(String xMLResponse, PortletPreferences pf,
			SDKObject sdkObject, String strRendererClass, WSResponse wsResponse) {

		try {

			// Only the "Table" renderer gets links; all other renderers receive the response as it
			// came.
			if (!"Table".equals(strRendererClass))
				return xMLResponse;

			WSResponse serverDetailsRes = getWSResponse(pf, serverDetails);

			if (serverDetailsRes.getResponseRowsets() == null)
				return xMLResponse;

			Element rowsets = Util.getElementFromString(serverDetailsRes
					.getResponseRowsets());
			String i3GuiUrl = rowsets.getChild("rowset").getChild("row")
					.getChildText("I3_UI_URL");
			// I3 server URL, e.g. http://i3-server.example:8062
			String I3GuiServer = i3GuiUrl.substring(i3GuiUrl.indexOf("//") + 2,
					i3GuiUrl.lastIndexOf(":"));
			String I3GuiProtocol = i3GuiUrl.substring(0, i3GuiUrl.indexOf("://"));
			String I3GuiPort = i3GuiUrl
					.substring(i3GuiUrl.lastIndexOf(":") + 1);

			// Both preference reads fall back to "0" when the value is unset.
			String envId = pf.getValue("envId", "0");// from persistence

			String timeframe = pf.getValue("timeParametersString", "0");// from
																		// persistence

			String[] fromTo = getFromTo(timeframe);// get "from", "delta", summary level

			String url = "";

			if (sdkObject.getPortletTitleForInternalUse().equals(
					"Application Transactions"))
				url = urlToPreciseTransactions;

			if (sdkObject.getPortletTitleForInternalUse().equals(
					"Application Locations"))
				url = urlToPreciseLocations;

			if (sdkObject.getPortletTitleForInternalUse().equals(
					"Application Users"))
				url = urlToPreciseUsers;

			// @id is left unreplaced here so the loop below can fill it per row.
			url = url.replace("@protocol", I3GuiProtocol);
			url = url.replace("@host", I3GuiServer);
			url = url.replace("@port", I3GuiPort);
			url = url.replace("@from", fromTo[0]);
			url = url.replace("@to", fromTo[1]);
			url = url.replace("@envId", envId);
			url = url.replace("@summaryLevel", fromTo[2]);

			Element res = Util.getElementFromString(xMLResponse);

			List<Element> list = res.getChild("tables").getChild("table")
					.getChildren("column");

			for (Element column : list) {
				// Only the column whose dataField is Column0 switches to link format.
				if (column.getAttributeValue("dataField").equals("Column0"))
					column.setAttribute("format", "link");
			}

			list = res.getChild("tables").getChild("table").getChild("dataset")
					.getChildren("item");

			rowsets = Util
					.getElementFromString(wsResponse.getResponseRowsets());
			List<Element> rows = rowsets.getChild("rowset").getChildren("row");

			int i = 0;

			// Dataset items are paired with the web service rows by position, so item i takes
			// NODE_ID from row i; if there are fewer rows, the exception returns the original XML.
			for (Element item : list) {
				// keep the original text for display:
				item.setAttribute("Column0DisplayValue",
						item.getAttributeValue("Column0"));

				// set url as link:
				if (sdkObject.getPortletTitleForInternalUse().equals(
						"Application Transactions")) {
					item.setAttribute(
							"Column0",
							url.replace("@id", rows.get(i).getChildText(
									"NODE_ID")));
				} else {
					item.setAttribute("Column0", url);
				}
				i++;
			}

			return Util.getStringFromElement(res);
		} catch (Exception e) {
			// On any failure the undecorated response is returned.
			return xMLResponse;
		}
	}

	/**
	 * Returns {from, to minus from, summaryLevel} from a semicolon-separated list of name:value
	 * pairs. Example: lngFromDate 11914046627936 and lngToDate 11918447723664 with summaryLevel D
	 * give {"11914046627936", "4401095728", "D"}.
	 */
	private String[] getFromTo(String timeframe) {
		// Precise's format for time frame:
		// lngFromDate:11914046627936;lngToDate:11918447723664;lngTimeZoneOffset:-120;bTimeZoneDst:true;dEndDate:true;customText:;summaryLevel:D;summaryLevel2:S;groupBy:DefaultGroupBy;singlePoint:false

		String[] ans = new String[3];

		String[] vars = timeframe.split(";"); // split variables

		for (String var : vars) {
			String[] values = var.split(":"); // split variable
			if (values[0].equals("lngFromDate")) {
				ans[0] = values[1];
			}
		}
		
		// This is a separate pass so that ans[0] is already set when the difference is computed. A
		// missing lngFromDate makes Long.valueOf fail, and addTPMLogic then falls back.
		for (String var : vars) {
			String[] values = var.split(":"); // split variable
			if (values[0].equals("lngToDate")) {
				ans[1] = String.valueOf((Long.valueOf(values[1]) - Long.valueOf(ans[0])));
			}
		}
		
		for (String var : vars) {
			String[] values = var.split(":"); // split variable
			if (values[0].equals("summaryLevel")) {
				ans[2] = values[1];
			}
		}

		return ans;
	}

}
