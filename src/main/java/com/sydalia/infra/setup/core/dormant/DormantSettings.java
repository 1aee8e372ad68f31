/*
 * Holds the settings of a dormant template: the main server version, the proxy address and port,
 * and the packages it contains. It is built from a live proxy when a template is created, or read
 * back from the local settings file or from a request's "settings" child. save writes the values
 * through Parameters XML into a chosen folder. DormantInstall uses getMainVersion to reject a
 * template built for another main version, and handlePackagesVersions to refresh the packages.
 */
package com.sydalia.infra.setup.core.dormant;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

public class DormantSettings
	{
	private static String FILE_NAME = "template-listener.xml";
	private static final String ROOT_NAME = "settings";
	
	private static String PARAMETER_MAIN_VERSION = "main-version";
	private static String PARAMETER_PROXY_ADDRESS = "proxy-address";
	private static String PARAMETER_PROXY_PORT = "proxy-port";
	
	private String m_proxyAddress;
	
	private int m_proxyPort;
	
	private UpdateVersion m_mainVersion;
	
	private DormantPackages m_packages;

	public DormantSettings(DbProxy proxy) throws PssInternalException
		{
		// Starts with no packages; files are added later through addFile.
		m_packages = new DormantPackages();
		m_proxyAddress = proxy.getFullName();
		m_proxyPort = proxy.getPort();
		// The main version captured here is what a later install compares against the current main
		// server version.
		m_mainVersion = UpdatesCache.getServersVersions(false).getMainServerVersion();
		}
	
	public DormantSettings() throws PssInternalException
		{
		m_packages = new DormantPackages();
		// The file name is relative, so the file is read from the process working directory.
		Element element = new XmlBuilder(FILE_NAME).getRoot();
		this.load(element);
		}

	public DormantSettings(Element request) throws PssInternalException
		{
		m_packages = new DormantPackages();
		Element element = request.getChild(ROOT_NAME);
		this.load(element);
		}

	private void load(Element element) throws PssInternalException
		{
		Parameters parameters = ParametersXml.produce(element, false);
		String mainVersion = parameters.getParameterValue(PARAMETER_MAIN_VERSION, true);
		// The stored string is parsed into an UpdateVersion so it can be compared with equals
		// against the running main version.
		m_mainVersion = new UpdateVersion(mainVersion);
		m_proxyAddress = parameters.getParameterValue(PARAMETER_PROXY_ADDRESS, true);
		m_proxyPort = parameters.getParameterValueAsInteger(PARAMETER_PROXY_PORT, true);
		// Replaces the empty package set made by the constructor with the one read from the same
		// parameters' "files" entry.
		m_packages = new DormantPackages(parameters);
		}

	public void save(String folder) throws PssInternalException
		{
		XmlPrinter printer = new XmlPrinter(this.toXml());
		// The folder and the file name are joined with "/", so save("out") writes
		// "out/template-listener.xml".
		printer.print(folder + "/" + FILE_NAME);
		}

	private Element toXml() throws PssInternalException
		{
		Parameters parameters = new Parameters();
		parameters.setParameter(PARAMETER_MAIN_VERSION, m_mainVersion.toString());
		parameters.setParameter(PARAMETER_PROXY_ADDRESS, m_proxyAddress);
		parameters.setParameter(PARAMETER_PROXY_PORT, m_proxyPort);
		// The packages are written as the "files" complex parameter, which load reads back through
		// DormantPackages(Parameters).
		parameters.setParameter(m_packages.toParameter());
		
		return ParametersXml.toXml(parameters);
		}
	
	public void addFile(File file) throws PssInternalException
		{
		m_packages.addFile(file);
		}

	public String getProxyAddress()
		{
		return m_proxyAddress;
		}

	public int getProxyPort()
		{
		return m_proxyPort;
		}

	public Element getAllFile() throws PssInternalException
		{
		// Returns the file as it is on disk, not this object's fields, renamed to "settings" so
		// the request constructor can read it back.
		Element element = new XmlBuilder(FILE_NAME).getRoot();
		element.detach();
		element.setName(ROOT_NAME);
		return element;
		}

	public UpdateVersion getMainVersion()
		{
		return m_mainVersion;
		}

	public void handlePackagesVersions(DbServer server) throws PssInternalException
		{
		m_packages.handlePackagesVersions(server);
		}
	}
