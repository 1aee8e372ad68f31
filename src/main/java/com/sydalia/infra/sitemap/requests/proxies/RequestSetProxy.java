/*
 * Updates one proxy from a set-proxy request. doWork first checks that the login user holds
 * execute-level administration permission on the proxy, and rejects an alias that another proxy
 * already uses. It then loads the proxy twice. One copy keeps the before-state, and the other gets
 * the new alias, full name, URL and relay flags. RelayProxy gets both copies and runs before the
 * edited copy is saved. After the save, SyncProxy pushes that proxy.
 */
package com.sydalia.infra.sitemap.requests.proxies;

import com.sydalia.infra.communication.relay.install.RelayProxy;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetProxy implements InterfaceRequestXml {
	public static final String PROXY_RELAY_TO_SERVER = "proxy-relay-to-server";
	public static final String PROXY_RELAY_TO_MAIN = "proxy-relay-to-main";
	public static final String PROXY_URL = "proxy-url";
	public static final String PROXY_FULL_NAME = "proxy-full-name";
	public static final String PROXY_ALIAS = "proxy-alias";
	public static final String PROXY_ID = "proxy-id";
	public static final String REQUEST_TYPE = "set-proxy";

	@Override
	public void doWork(Element rootRequest, Element rootResponse)
			throws Throwable {
		// proxy-id is mandatory and must parse as an int. A non-numeric value throws
		// NumberFormatException before any permission check.
		int proxyId = Integer.parseInt(XmlUtility.getChildTextMandatory(
				rootRequest, PROXY_ID));
		int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest,
				"login-user-id");
		User user = User.loadById(userId);
		user.verifyPermissionOnI3TechnologySpecificProxy(
				UserPermissionsManager.ADMINISTRATE_EXECUTE, proxyId);

		String proxyAlias = XmlUtility.getChildTextMandatory(rootRequest,
				PROXY_ALIAS);

		checkUniqueAlias(proxyId, proxyAlias);

		// Two separate loads give RelayProxy an unchanged copy to compare against the edited one.
		// Editing a single object would leave no before-state.
		DbProxy oldProxy = DbProxy.loadById(proxyId, true);
		oldProxy.load();

		DbProxy dbProxy = DbProxy.loadById(proxyId, true);
		dbProxy.setAlias(proxyAlias);
		dbProxy.setFullName(XmlUtility.getChildTextMandatory(rootRequest,
				PROXY_FULL_NAME));
		dbProxy.setUrl(XmlUtility.getChildTextMandatory(rootRequest, PROXY_URL));
		// Boolean.parseBoolean returns true only for "true", ignoring case. Any other text, such
		// as "T" or "1", becomes false.
		dbProxy.setRelayToMain(Boolean.parseBoolean(XmlUtility
				.getChildTextMandatory(rootRequest, PROXY_RELAY_TO_MAIN)));
		dbProxy.setRelayToServers(Boolean.parseBoolean(XmlUtility
				.getChildTextMandatory(rootRequest, PROXY_RELAY_TO_SERVER)));
		RelayProxy relayProxy = new RelayProxy(oldProxy, dbProxy);
		relayProxy.doWork();
		// The save comes only after relayProxy.doWork returns, so if it throws, dbProxy.update is
		// never reached.
		dbProxy.update();
		SyncProxy.syncToProxy(proxyId, true, false, false, true, true);
	}

	/**
	 * Throws if another proxy already uses the given alias.
	 */
	private void checkUniqueAlias(int proxyId, String proxyAlias)
			throws PssInternalException {
		DbProxy dbProxy2 = DbProxy.loadByAlias(proxyAlias, false);
		if (dbProxy2 == null)
			return;
		// A match on the proxy's own alias is allowed, so saving without renaming passes. For
		// example, proxy 5 keeping the alias "edge" finds itself and returns.
		if (dbProxy2.getId() == proxyId)
			return;
		InfraException e = new InfraException(11776, "already exists");
		e.setParameter("name", proxyAlias);
		throw e;
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		// There isn't any stream in the response.
		return null;
	}
}
