/*
 * Serves a proxy listing as a rowset. doWork loads the proxies the login user may view, or those
 * the user may execute when a subclass sets m_executePermission. It filters, sorts and pages them
 * through EnhancedList. buildProxiesElement then turns each entry of that same list into a row
 * that carries a primary flag and the name of the proxy's installed Focal database server. The
 * paging info element from EnhancedList is added after the rows.
 */
package com.sydalia.infra.sitemap.requests.proxies;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.main.core.ProxiesCore;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.sitemap.core.ProxyFieldGetter;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Gets the proxies.
 */
public class RequestGetProxies implements InterfaceRequestXml {
	/**
	 * Tag name of the element in each row that holds the proxy's database server name.
	 */
	public static final String I3FP_SERVER_NAME = "I3FP_SERVER_NAME";
	public static final String REQUEST_TYPE = "get-proxies";
	/**
	 * Only proxies the user has execute permission on
	 */
	protected boolean m_executePermission = false;

	@Override
	public void doWork(Element rootRequest, Element rootResponse)
			throws Throwable {
		int userId = XmlUtility.getChildTextMandatoryAsInt(rootRequest,
				"login-user-id");
		ProxiesCore proxiesCore = new ProxiesCore(userId,
				new UiLanguage(rootRequest), null);
		DbProxies dbProxies2;
		if (m_executePermission)
			dbProxies2 = proxiesCore.getExecuteProxies();
		else
			dbProxies2 = proxiesCore.getViewProxies();

		// One LinkedList is both handed to EnhancedList and later rendered, so the rows come from
		// that same list object.
		LinkedList<DbProxy> dbProxies = new LinkedList<DbProxy>();
		dbProxies.addAll(dbProxies2);

		boolean removeEmpty = true;
		EnhancedList<DbProxy> pfList = new EnhancedList<DbProxy>(dbProxies,
				new ProxyFieldGetter());
		Element rowsetInfo = pfList.handleFilterSortAndPaging(rootRequest,
				removeEmpty,true,true);

		Element proxiesRespond = buildProxiesElement(dbProxies);

		proxiesRespond.addContent(rowsetInfo);
		rootResponse.addContent(proxiesRespond);
	}

	private Element buildProxiesElement(List<DbProxy> list)
			throws PssInternalException {
		Element proxiesXml = new Element("rowset");
		String serverTagName = I3FP_SERVER_NAME;
		for (DbProxy dbProxy : list) {
			Element proxyXml = dbProxy.toXml(new XmlSyntaxRowset());
			String isPrimary = ProxiesCore.isPrimary(dbProxy);
			proxyXml.addContent(new Element("IS_PRIMARY_PROXY")
					.setText(isPrimary));
			// For the primary proxy, flagged "T", both relay flags are forced to "F" in the
			// output, whatever is stored. This relies on toXml having emitted both of these
			// children.
			if (isPrimary.equals("T")) {
				proxyXml.getChild("PROXY_RELAY_TO_MAIN").setText("F");
				proxyXml.getChild("PROXY_RELAY_TO_SERVERS").setText("F");
			}
			// The server name is looked up separately for each proxy through
			// TYPE_FOCAL.getInstalledDbServer.
			String serverName = RegisteredProductInfrastructure.TYPE_FOCAL
					.getInstalledDbServer(dbProxy).getName();
			proxyXml.addContent(new Element(serverTagName).setText(serverName));
			proxiesXml.addContent(proxyXml);
		}
		return proxiesXml;
	}

	@Override
	public InputStream getReturnedStream() throws Throwable {
		// There isn't any stream in the response.
		return null;
	}
}
