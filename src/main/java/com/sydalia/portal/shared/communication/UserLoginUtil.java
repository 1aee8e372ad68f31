package com.sydalia.portal.shared.communication;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.portlets.upgrade.RequestProcessor;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.wsinterface.WSResponse;

import java.text.MessageFormat;
import java.util.Map;

import org.jdom.Element;

/**
 * Logs in to I3 with the user and password of a data source and gives the id of the logged-in
 * user.
 */
public class UserLoginUtil
{
	/**
	 * Sends the "login" request with the i3User and i3Password parameters of the data source.
	 *
	 * @param dataSourceName the data source name
	 * @param wsName the adapter name
	 * @return the USER_ID of the login response, or "" when the response has none
	 * @throws I3ServerResponseException if the adapter cannot be reached or the login fails
	 */
	public static String getLoginUserId(String dataSourceName, String wsName) throws Exception
	{
		// Throws the not-found exceptions before the data source element is read.
		Map<String, String[]> dataSourceParams = AdaptersUtil.getDataSourceParameters(wsName, dataSourceName);
		Element dataSource = AdaptersUtil.getDataSource(wsName, dataSourceName);
		String loginRequest = MessageFormat.format(RequestProcessor.getRequest("login"),
				AdaptersUtil.getParameterValueByID(dataSource, "i3User"),
				AdaptersUtil.getParameterValueByID(dataSource, "i3Password"));
		WSResponse resData = Util.getDataFromWS(wsName, AdaptersUtil.getAdapterDefaultAddress(wsName),
				dataSourceParams, loginRequest);
		if (resData == null || (resData.getErrorCode() != null && !"0".equals(resData.getErrorCode()))) {
			throw new I3ServerResponseException(resData == null ? "Failed to log into I3 with data source " + dataSourceName : resData.getErrorCode());
		}
		String loginRes = resData.getResponse();
		if (loginRes == null || loginRes.indexOf("<USER_ID>") == -1) {
			return "";
		}
		return loginRes.split("<USER_ID>")[1].split("</USER_ID>")[0];
	}
}
