package com.sydalia.infra.renamemove.core.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.renamemove.RenameMoveLogger;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.LinkedList;

import org.jdom.Element;

/**
 * Handles files data for a given product and installation
 */
public class InstallationConfigurationFilesSettings
{
	// Constants
	// =========
	/**
	 * Registry path holding local configuration data
	 */
	public final static String REGISTRY_PATH =
		"/registry/products/infrastructure/local_configuration/products/";

	/**
	 * Files settings tag in xml
	 */
	private final static String FILES = "files";

	// Members
	// =======
	/**
	 * The product code
	 */
	private ProductCode m_productCode;

	/**
	 * The installation code
	 */
	private InstallationCode m_installationCode;

	/**
	 * The settings list
	 */
	private LinkedList<ConfigurationFileSetting> m_settings = new LinkedList<ConfigurationFileSetting>();

	// Construction
	// ============
	/**
	 * Creates from the registry settings
	 * 
	 * @param productCode
	 *            the product type
	 * @param installationCode
	 *            the installation code
	 * @throws PssInternalException
	 *             in case of error
	 */
	public InstallationConfigurationFilesSettings(ProductCode productCode,
		InstallationCode installationCode) throws PssInternalException
	{
		// get the XML
		m_productCode = productCode;
		// The codes are kept even when the lookup fails, so setToRegistry can still write settings
		// for this installation.
		m_installationCode = installationCode;
		Element result = null;
		String path = null;
		try
		{
			path = REGISTRY_PATH + productCode.getCode() + "/" + FILES + "/"
				+ installationCode.getCode();
			// Registry path is products/<product>/files/<installation>; each child element under
			// it is one fileset setting.
			result = QuickRegistry.getTree(path);
		}
		catch(Exception e)
		{
			// ignore not found
			RenameMoveLogger.getLogger().fine("ignoring not found", e);
			// A missing or unreadable registry entry leaves the settings list empty rather than
			// failing.
			return;
		}

		// translate all fileset settings
		getSettings(result);
	}

	// Public API
	// ==========
	/**
	 * Clears current objects data
	 */
	public void clear()
	{
		// A new list replaces the old one, so a list already iterated elsewhere is not changed.
		m_settings = new LinkedList<ConfigurationFileSetting>();
	}

	/**
	 * Adds a new setting
	 * 
	 * @param setting
	 *            the setting
	 */
	public void add(ConfigurationFileSetting setting)
	{
		m_settings.add(setting);
	}

	/**
	 * Writes data to registry
	 * 
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void setToRegistry() throws PssInternalException
	{
		Element root = null;
		// get the registry
		String path = REGISTRY_PATH + m_productCode.getCode();
		try
		{
			root = QuickRegistry.getTree(path);
		}
		catch(Exception e)
		{
			// ignore not found
			RenameMoveLogger.getLogger().fine("ignoring not found", e);
			// A missing product node is created from scratch, named by the product code so it
			// lands under the products path.
			root = new Element(m_productCode.getCode());
		}

		// go to the xml to write to
		Element files = root.getChild(FILES);
		if (files == null)
		{
			files = new Element(FILES);
			root.addContent(files);
		}

		// create the new installation node
		files.removeChild(m_installationCode.getCode());
		Element installation = new Element(m_installationCode.getCode());
		files.addContent(installation);

		// fill in all settings
		int i = 0;
		for (ConfigurationFileSetting setting : m_settings)
		{
			// Numbering starts at one, giving "fileset1", "fileset2" and so on in list order.
			++i;
			installation.addContent(setting.getRegistryXml(i));
		}

		// push to registry
		QuickRegistry.createDir(path);
		QuickRegistry.setTree(REGISTRY_PATH, root);
	}

	/**
	 * Returns a new local temporary folder path for the files
	 * 
	 * @param toServer
	 *            the target server
	 * @return the folder path
	 * @throws PssInternalException
	 *             in case of error
	 */
	private String getTempFolder(DbServer toServer) throws PssInternalException
	{
		// The folder name joins product, installation and a file-name-safe time; two calls in the
		// same time unit give the same folder.
		String tempFolderName = m_productCode.getCode() + "_" + m_installationCode
			 + "_" + "_" + new EnhancedTime().getTimeForFileName();
		return "./products/i3fp/local_configuration/" + tempFolderName;
	}

	/**
	 * Pulls files from one server to the other
	 * 
	 * @param fromServer
	 *            source server
	 * @param fromInstanceName
	 *            source instance name
	 * @param toServer
	 *            target server
	 * @param toInstanceName
	 *            target instance name
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void pullAndPush(DbServer fromServer,
		String fromInstanceName, DbServer toServer, String toInstanceName)
		throws PssInternalException
	{
		// copy to local folder
		String folder = getTempFolder(toServer);
		// All settings are copied into one local folder, then pushed together in a single request.
		for (ConfigurationFileSetting setting : m_settings)
		{
			setting.pullAndPush(fromServer, fromInstanceName, toServer, toInstanceName, folder);
		}

		// tell the server to pull from the local folder and delete it
		sendPushRequest(toServer, folder);
	}

	/**
	 * Sends a request to pull a folder to the server and deletes the local copy
	 * 
	 * @param toServer the target server
	 * @param folder the folder
	 * @throws PssInternalException in case of error
	 */
	public static void sendPushRequest(DbServer toServer,
		String folder) throws PssInternalException
	{
		// ordinary push
		RemoteFolder.sendPushRequest(toServer, folder, true);

		// delete the local copy from the temp folder
		new LocalFilesUtility().deleteFileRecursive(folder);
	}

	/**
	 * Returns an xml of setting data
	 * 
	 * @param fromServer
	 *            the source server
	 * @param fromInstanceName
	 *            the instance
	 * @return the XML
	 * @throws PssInternalException
	 *             in case of error
	 */
	public Element pullToXml(DbServer fromServer,
		String fromInstanceName) throws PssInternalException
	{
		// Each child is one fileset element from ConfigurationFileSetting.pullToXml, read back by
		// pushFromXml.
		Element root = new Element("settings");
		for (ConfigurationFileSetting setting : m_settings)
		{
			Element data = setting.pullToXml(fromServer, fromInstanceName);
			root.addContent(data);
		}
		return root;
	}

	/**
	 * Push files from an xml to the server
	 * 
	 * @param xml the xml
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            the target instance
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void pushFromXml(Element xml, DbServer toServer,
		String toInstanceName) throws PssInternalException
	{
		// go over the settings files
		boolean hasData = false;

		String folder = getTempFolder(toServer);
		for (Object setting : xml.getChildren())
		{
			Element settingsXml = (Element) setting;
			pushFromXmlSetting(settingsXml, folder, toServer, toInstanceName);
			// Set for any child, even one with no files, so an empty settings element still
			// triggers a push.
			hasData = true;
		}

		// request data push
		if (hasData)
		{
			sendPushRequest(toServer, folder);
		}
	}

	/**
	 * Pushes one setting from XML
	 * 
	 * @param xml the xml
	 * @param folder the folder
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            the target instance
	 * @throws PssInternalException
	 *             in case of error
	 */
	private void pushFromXmlSetting(Element xml, String folder,
		DbServer toServer, String toInstanceName) throws PssInternalException
	{
		// The setting is rebuilt from the from and to children inside each fileset element of the
		// input.
		ConfigurationFileSetting setting = new ConfigurationFileSetting(xml, this);
		setting.pushFromXml(xml, folder, toServer, toInstanceName);
	}

	// Implementation
	// ==============
	/**
	 * Gets from XML the setting data
	 * 
	 * @param xml
	 *            the xml root
	 * @throws PssInternalException
	 *             in case of error
	 */
	private void getSettings(Element xml)
		throws PssInternalException
	{
		for (Object child : xml.getChildren())
		{
			Element setting = (Element) child;
			add(new ConfigurationFileSetting(setting, this));
		}
	}
}
