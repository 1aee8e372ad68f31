/*
 * Answers get-nodes-by-filter with the proxies that serve matching environments. doWork reads the
 * user id and language, then loads the environments that user may see with monitor-view
 * permission. It runs three steps in a fixed order over one shared set of proxy ids. The first
 * step adds the proxy of each environment whose technology matches the request. The second step
 * keeps only proxies hosting a focal-point installation whose license check passes. The third step
 * writes the remaining proxies into the response as rowset XML.
 */
package com.sydalia.infra.ui.requests;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.license.LCClient;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.io.InputStream;
import java.util.HashSet;

import org.jdom.Element;

public class RequestGetNodesByFilter implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "get-nodes-by-filter";
	private static final String TECHNOLOGY  = "technology";

	@Override
	public void doWork(Element xmlRequestHeader, Element xmlResponseHeader) throws Throwable
	{
		MainThread.verifyMainThread();

		int userId = XmlUtility.getChildTextMandatoryAsInt(xmlRequestHeader, "login-user-id");
		UiLanguage language = new UiLanguage(xmlRequestHeader);

		Applications environments = Applications.getStandard(userId, language, UserPermissionsManager.MONITOR_VIEW);
		HashSet<Integer> proxiesIds = new HashSet<>();
		filterEnvironmentsByRequest(environments, xmlRequestHeader, proxiesIds);
		filterProxiesBySmartLinkLicense(proxiesIds);
		returnSelectedProxies(proxiesIds, xmlResponseHeader);
	}

	private void returnSelectedProxies(HashSet<Integer> proxiesIds, Element xmlResponseHeader) throws PssInternalException
	{
		for (DbProxy dbProxy : DbProxies.loadAll(true))
		{
			// The output follows the order returned by DbProxies.loadAll, not set order, and any
			// id with no loaded proxy is silently dropped.
			if (!proxiesIds.contains(dbProxy.getId()))
				continue;
			// detach() makes sure the element has no parent, because JDOM refuses to add an
			// element that is still attached to another parent.
			xmlResponseHeader.addContent(dbProxy.toXml(new XmlSyntaxRowset()).detach());
		}
	}

	private void filterEnvironmentsByRequest(Applications environments, Element xmlRequestHeader, HashSet<Integer> proxiesIds) throws PssInternalException
	{
		String filterTechnology = XmlUtility.getChildTextMandatory(xmlRequestHeader, TECHNOLOGY);
		for (I3Instance environment : environments.getInstances())
		{
			// The match uses String.equals, so it is exact and case-sensitive; environments on
			// other technologies add nothing.
			if (!environment.getTechnology().equals(filterTechnology))
				continue;
			// Several environments on the same proxy collapse into one entry because the set
			// ignores duplicates.
			proxiesIds.add(environment.getProxyId());
		}
	}

	private void filterProxiesBySmartLinkLicense(HashSet<Integer> proxiesIds) throws PssInternalException
	{
		HashSet<Integer> mutchProxies = new HashSet<>();
		DbInstallations allInsightFPs = DbInstallations.loadByComponentInstallationTypeGlobal(RegisteredProductInsight.TYPE_FOCAL, false);
		for (DbInstallation dbFP : allInsightFPs)
		{
			DbServer server = dbFP.getServer();
			LCClient lcc = new LCClient("IS", "FP", "LST", server.getName());

			int proxyId = server.getProxy().getId();
			// One passing installation is enough to keep a proxy; for example, if proxy 5 hosts
			// two focal points and only one is valid, 5 is still kept.
			if (lcc.isValid() && proxiesIds.contains(proxyId))
				mutchProxies.add(proxyId);
		}
		// Because mutchProxies only ever holds ids already in the set, this intersection leaves
		// exactly the licensed proxies; with no focal-point installations the set becomes empty
		// and the response gets no rows.
		proxiesIds.retainAll(mutchProxies);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
