package com.sydalia.portal.installation;

import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.portal.data.utility.AdaptersConst;
import com.sydalia.portal.data.utility.AdaptersUtil;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.util.List;

import org.jdom.Element;

/**
 * Keeps the adapters XML of the portal in step with the installation. The framework server runs
 * its static methods by name (UiAbstractAsdHandler) from the installation root.
 */
public class AdaptersSettingsManager
{
	/** The adapters XML of the portal, under the web server's folder of the installation. */
	public static final String ADAPTERS_XML_PATH = "products/gui/website/tomcat/asd_conf/adapters_data/adapters.xml";

	private static final String PW_POOL_PATH = "/registry/connection-pools/jdbc/pools/pw";

	/**
	 * Points the local data sources of the framework adapters (those with an i3Server parameter)
	 * at this installation's framework server: its host and listener port.
	 */
	public static void updateASDInstallation() throws PssInternalException
	{
		AdaptersUtil adapters = load();
		String host = MainRegistryDetails.getInstance().getMainHost();
		String port = Integer.toString(MainRegistryDetails.getInstance().getMainPort());
		for (Element adapter : adapters.getAdaptersList()) {
			for (Element dataSource : getLocalDataSources(adapters, adapter)) {
				Element server = adapters.getParamElementByID(dataSource, "i3Server");
				Element listenerPort = adapters.getParamElementByID(dataSource, "i3Port");
				if (server != null && listenerPort != null) {
					server.setText(host);
					listenerPort.setText(port);
				}
			}
		}
		adapters.saveAdaptersXML(adapters.getAdaptersXML());
	}

	/**
	 * Gives the local data source of the database adapter the connection of the warehouse (the
	 * "pw" pool of the registry); the password is kept encrypted as the adapter settings keep it.
	 */
	public static void updatePWDataSource() throws PssInternalException
	{
		AdaptersUtil adapters = load();
		Element pool = QuickRegistry.getTree(PW_POOL_PATH);
		String password = pool.getChildText("password");
		if (pool.getChild("decrypted") == null) {
			password = new I3Encrypt().decrypt(password);
		}
		Element adapter = adapters.getSingleAdapter(AdaptersConst.DBADAPTER);
		if (adapter == null) {
			throw new PssInternalException("The adapter " + AdaptersConst.DBADAPTER + " is not defined in " + ADAPTERS_XML_PATH);
		}
		for (Element dataSource : getLocalDataSources(adapters, adapter)) {
			adapters.getParamElementByID(dataSource, "url").setText(pool.getChildText("url"));
			adapters.getParamElementByID(dataSource, "user").setText(pool.getChildText("user"));
			adapters.getParamElementByID(dataSource, "password").setText(new I3Encrypt().encryptI3Internal(password));
		}
		adapters.saveAdaptersXML(adapters.getAdaptersXML());
	}

	private static AdaptersUtil load() throws PssInternalException
	{
		String path = CommunicationRootFolder.getFullPath(ADAPTERS_XML_PATH);
		AdaptersUtil adapters = new AdaptersUtil(path);
		if (adapters.getAdaptersXML() == null) {
			throw new PssInternalException("Cannot read the adapters file " + new File(path).getAbsolutePath());
		}
		return adapters;
	}

	private static List<Element> getLocalDataSources(AdaptersUtil adapters, Element adapter)
	{
		List<Element> local = new java.util.ArrayList<Element>();
		List<Element> dataSources = adapters.getDataSourcesForAdapter(adapter.getName());
		if (dataSources != null) {
			for (Element dataSource : dataSources) {
				if ("true".equals(dataSource.getAttributeValue("local"))) {
					local.add(dataSource);
				}
			}
		}
		return local;
	}
}
