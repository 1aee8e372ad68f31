package com.sydalia.portal.shared.communication;

import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.portlets.upgrade.RequestProcessor;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.wsinterface.WSResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * The I3 environments of a data source with a given name, owned by the login user of the data
 * source or public.
 */
public class EnvUtil
{
	/** Owner id of the public environments. */
	private static final String PUBLIC_OWNER = "-1";

	private List<EnvContainer> m_envs = new ArrayList<EnvContainer>();

	/**
	 * Reads the environments with the "getEnvironmentByNameAndOwner" request, first those of the
	 * login user of the data source and then the public ones.
	 *
	 * @param dataSourceName the data source name
	 * @param wsName the adapter name
	 * @param envName the environment name as the request takes it ("*" for all)
	 */
	public EnvUtil(String dataSourceName, String wsName, String envName) throws Exception
	{
		Map<String, String[]> dataSourceParams = AdaptersUtil.getDataSourceParameters(wsName, dataSourceName);
		String wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
		String envRequest = RequestProcessor.getRequest("getEnvironmentByNameAndOwner");
		String loginId = UserLoginUtil.getLoginUserId(dataSourceName, wsName);

		addEnvs(Util.getDataFromWS(wsName, wsAddress, dataSourceParams, MessageFormat.format(envRequest, envName, loginId)));
		addEnvs(Util.getDataFromWS(wsName, wsAddress, dataSourceParams, MessageFormat.format(envRequest, envName, PUBLIC_OWNER)));
	}

	@SuppressWarnings("unchecked")
	private void addEnvs(WSResponse resData) throws I3ServerResponseException
	{
		if (resData == null) {
			throw new I3ServerResponseException("Failed to retrieve the environments");
		}
		if (resData.getErrorCode() != null && !"0".equals(resData.getErrorCode())) {
			throw new I3ServerResponseException(resData.getErrorCode());
		}
		Element response = Util.getElementFromString(resData.getResponse());
		if (response == null) {
			return;
		}
		Iterator<Element> rows = response.getDescendants(new ElementFilter("row"));
		while (rows.hasNext()) {
			Element row = rows.next();
			String envId = row.getChildText("ENVIRONMENT_ID");
			if (envId != null && getEnvById(envId) == null) {
				m_envs.add(new EnvContainer(envId, row.getChildText("ENVIRONMENT_NAME"), row.getChildText("ENVIRONMENT_PROXY")));
			}
		}
	}

	/**
	 * @return the environment with that id, or null if there is none
	 */
	public EnvContainer getEnvById(String envId)
	{
		for (EnvContainer env : m_envs) {
			if (env.getEnvId().equals(envId)) {
				return env;
			}
		}
		return null;
	}
}
