package com.sydalia.infra.renamemove.core.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashSet;

import org.jdom.Element;

/**
 * Handler for single setting data of configuration files
 */
public class ConfigurationFileSetting
{
	// Constants
	// =========
	/**
	 * The xml tag name
	 */
	private static final String FILESET = "fileset";

	/**
	 * The xml tag from
	 */
	private static final String FROM = "from";
	
	/**
	 * The xml tag to
	 */
	private static final String TO= "to";
	
	/**
	 * Pattern for instance name
	 */
	private static final String PATTERN_INSTANCE = "%instance%";
	
	/**
	 * Pattern for server name
	 */
	private static final String PATTERN_SERVER = "%server%";

	/**
	 * Pattern for files wildcard
	 */
	public static final String PATTERN_WILDCARD= "**";

	// Members
	// =======
	/**
	 * The source pattern
	 */
	private String m_from;
	
	/**
	 * The target pattern
	 */
	private String m_to;
	
	// Construction
	// ============
	/**
	 * Fill from input XML
	 * 
	 * @param xml
	 *            the input registry XML
	 * @param fileSettings
	 *            the holder
	 * @throws PssInternalException
	 *             in case of error
	 */
	public ConfigurationFileSetting(Element xml,
		InstallationConfigurationFilesSettings fileSettings) throws PssInternalException
	{
		// Both children are mandatory and trimmed, so surrounding whitespace in the registry text
		// never reaches the patterns.
		m_from = XmlUtility.getChildTextMandatory(xml, FROM).trim();
		m_to= XmlUtility.getChildTextMandatory(xml, TO).trim();
	}

	/**
	 * Fill from input data
	 * 
	 * @param from
	 *            the source pattern
	 * @param to
	 *            the target pattern
	 * @param fileSettings
	 *            the holder
	 * @throws PssInternalException
	 *             in case of error
	 */
	public ConfigurationFileSetting(String from, String to,
		InstallationConfigurationFilesSettings fileSettings) throws PssInternalException
	{
		// The holder argument is not kept; patterns are stored as given, without trimming.
		m_from = from;
		m_to= to;
	}

	// Public API
	// ==========
	/**
	 * Returns a registry xml
	 * 
	 * @param order
	 *            the order
	 * @return the xml
	 */
	public Element getRegistryXml(int order)
	{
		// The order is appended to the tag name, so each setting in one installation gets a
		// distinct tag, e.g. order 2 gives "fileset2".
		Element root = new Element(FILESET+ order);

		root.addContent(new Element(FROM).setText(m_from));
		root.addContent(new Element(TO).setText(m_to));

		return root;
	}

	/**
	 * Transfers files from the source to target
	 * 
	 * @param fromServer
	 *            the source server
	 * @param fromInstanceName
	 *            their name
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            their name
	 * @param folder
	 *            the local folder to copy to
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void pullAndPush(DbServer fromServer,
		String fromInstanceName, DbServer toServer, String toInstanceName,
		String folder) throws PssInternalException
	{
		pullAndPushCommon(fromServer, fromInstanceName, toServer,
			toInstanceName, folder);
	}

	/**
	 * Returns the setting and its data as XML
	 * 
	 * @param fromServer
	 *            the server
	 * @param fromInstanceName
	 *            the instance name
	 * @return the XML
	 * @throws PssInternalException
	 *             in case of error
	 */
	public Element pullToXml(DbServer fromServer,
		String fromInstanceName) throws PssInternalException
	{
		return pullAndPushCommon(fromServer, fromInstanceName, null, null, null);
	}

	/**
	 * Pushes files from a file set
	 * 
	 * @param xml
	 *            the input from the GUI
	 * @param folder
	 *            the local folder
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            their name
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void pushFromXml(Element xml, String folder,
		DbServer toServer, String toInstanceName) throws PssInternalException
	{
		for (Object fileObject : xml.getChildren(HandledFile.FILE))
		{
			Element fileXml = (Element) fileObject;
			new HandledFile(this, fileXml).pushToFolder(toServer, toInstanceName, folder, fileXml);
		}
	}

	// Implementation
	// ==============
	/**
	 * Transfers the matching files to the target folder, or collects them
	 * into XML when the target server is null
	 * 
	 * @param fromServer
	 *            the source server
	 * @param fromInstanceName
	 *            the source instance name
	 * @param toServer
	 *            the target server, null to collect into XML
	 * @param toInstanceName
	 *            the target instance name
	 * @param folder
	 *            the local folder to copy to
	 * @return the fileset XML
	 * @throws PssInternalException
	 *             in case of error
	 */
	private Element pullAndPushCommon(DbServer fromServer,
		String fromInstanceName, DbServer toServer, String toInstanceName,
		String folder) throws PssInternalException
	{

		// Here the tag carries no order; pushFromXml reads the from and to children back from this
		// element.
		Element root = new Element(FILESET);
		root.addContent(new Element(FROM).setText(m_from));
		root.addContent(new Element(TO).setText(m_to));

		// A missing source yields an empty set, so a fileset with no existing files adds nothing
		// and pushes nothing.
		for (HandledFile file : getHandledFiles(fromServer, fromInstanceName))
		{
			// A file returns XML only when toServer is null, so the root holds file children only
			// in pull-to-XML mode.
			Element fileXml = file.pullAndPush(toServer, toInstanceName, folder);
			if (fileXml != null)
			{
				root.addContent(fileXml);
			}
		}

		return root;
	}

	/**
	 * Returns all files for a given source setting
	 * 
	 * @param fromServer
	 *            the source server
	 * @param fromInstanceName
	 *            their name
	 * @return the files to transfer
	 * @throws PssInternalException
	 *             in case of error
	 */
	private HashSet<HandledFile> getHandledFiles(DbServer fromServer,
		String fromInstanceName) throws PssInternalException
	{
		HashSet<HandledFile> files = new HashSet<HandledFile>();

		// get the actual pattern
		String from = replaceVariables(m_from, fromServer.getName(), fromInstanceName);

		if (from.endsWith(PATTERN_WILDCARD))
		{
			// wildcard copy
			from = from.substring(0, from.length()
				- PATTERN_WILDCARD.length());
			FilesHandler handler = new FilesHandler(fromServer);
			for (String fileName : handler.getAllFilesList(from))
			{
				// The stripped prefix is passed so each file can keep the part after it as its
				// dynamic name.
				HandledFile file = new HandledFile(this, fromServer, fileName, from);
				addHandledFile(files, file);
			}
		}
		else
		{
			// A single file copy
			HandledFile file = new HandledFile(this, fromServer, from, null);
			addHandledFile(files, file);
		}

		return files;
	}

	/**
	 * Replaces the needed key-words
	 * 
	 * @param pattern
	 *            the pattern
	 * @param serverName
	 *            the server name
	 * @param instanceName
	 *            the instance name
	 * @return the new pattern
	 * @throws PssInternalException
	 *             in case of error
	 */
	public String replaceVariables(String pattern, String serverName, String instanceName)
		throws PssInternalException
	{
		String result = pattern;
		// The server name is always substituted; the instance pattern is left as is when no
		// instance name is given.
		result = new EnhancedString(result).replaceAll(PATTERN_SERVER, serverName);
		if (instanceName!= null)
		{
			result= new EnhancedString(result).replaceAll(PATTERN_INSTANCE, instanceName);
		}
		return result;
	}

	/**
	 * Adds a file to the setting if it exists
	 * 
	 * @param set
	 *            the set to update
	 * @param file
	 *            the file
	 * @throws PssInternalException
	 *             in case of error
	 */
	private void addHandledFile(HashSet<HandledFile> set,
		HandledFile file) throws PssInternalException
	{
		// Non-existing files are skipped silently rather than failing the whole transfer.
		if (file.exists())
		{
			set.add(file);
		}
	}
	
	/**
	 * Returns the target file-name setting
	 * 
	 * @return the setting
	 */
	public String getToFileSetting()
	{
		return m_to;
	}

	/**
	 * Returns toString
	 * 
	 * @return toString
	 */
	@Override
	public String toString()
	{
		return "from " + m_from + "\nto " + m_to;
	}
}
