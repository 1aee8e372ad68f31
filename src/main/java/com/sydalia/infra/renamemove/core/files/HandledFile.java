package com.sydalia.infra.renamemove.core.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jdom.Element;

/**
 * Data and handling of a single file to transfer
 */
public class HandledFile
{
	// Constants
	// =========
	/**
	 * The xml tag name
	 */
	public static final String FILE = "file";

	// Constants
	// =========
	/**
	 * The xml tag name
	 */
	private static final String SOURCE_NAME = "source-name";

	/**
	 * The xml tag name
	 */
	private static final String DYNAMIC_NAME = "dynamic-name";

	/**
	 * The xml tag name
	 */
	private static final String DATA = "data";

	// Members
	// =======
	/**
	 * The file setting
	 */
	private ConfigurationFileSetting m_setting;

	/**
	 * The source file name
	 */
	private String m_sourceFileName;

	/**
	 * If non-null, the part of file name matched by **
	 */
	private String m_dynamicFileSection;

	/**
	 * The source server
	 */
	private DbServer m_sourceServer;

	// Construction
	// ============
	/**
	 * Creates from XML
	 * 
	 * @param setting
	 *            the setting
	 * @param xml
	 *            the XML
	 */
	public HandledFile(ConfigurationFileSetting setting, Element xml)
	{
		m_setting = setting;
		m_sourceFileName = xml.getChildText(SOURCE_NAME);
		m_dynamicFileSection = xml.getChildText(DYNAMIC_NAME);
	}

	/**
	 * Creates a new object
	 * 
	 * @param setting
	 *            the setting
	 * @param sourceServer
	 *            the source server
	 * @param sourceFileName
	 *            the source file name
	 * @param wildcardPrefix the prefix before **
	 */
	public HandledFile(ConfigurationFileSetting setting, DbServer sourceServer,
		String sourceFileName, String wildcardPrefix)
	{
		m_setting = setting;
		m_sourceFileName = sourceFileName;
		m_sourceServer = sourceServer;
		if (wildcardPrefix != null)
		{
			// The extra one skips the separator after the prefix, e.g. prefix "conf/" of length 5
			// and "conf//a.xml" give "a.xml"; a name no longer than prefix plus one throws.
			m_dynamicFileSection = m_sourceFileName.substring(wildcardPrefix.length() + 1);
		}
	}

	// Public API
	// ==========
	/**
	 * Checks if the file exists
	 * 
	 * @return if yes
	 * @throws PssInternalException
	 *             in case of error
	 */
	public boolean exists() throws PssInternalException
	{
		FilesHandler handler = new FilesHandler(m_sourceServer);
		return handler.fileExists(m_sourceFileName);
	}

	/**
	 * Pulls and pushes the file, returns XML if the target is null
	 * 
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            the target instance name
	 * @param folder
	 *            the target folder
	 * @return the file XML if the target is null, otherwise null
	 * @throws PssInternalException
	 *             in case of error
	 */
	public Element pullAndPush(DbServer toServer, String toInstanceName,
		String folder) throws PssInternalException
	{
		// The stream is opened before the mode is chosen, so both pulling into XML and pushing
		// read the source file.
		InputStream in = new FilesHandler(m_sourceServer)
			.getFileInputStream(m_sourceFileName);
		if (toServer == null)
		{
			return pullXml(in);
		}
		else
		{
			pushToFolder(toServer, toInstanceName, folder, in);
			return null;
		}
	}

	/**
	 * Pushes to the server the local folder
	 * 
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            the target instance name
	 * @param folder
	 *            the target folder
	 * @param xml
	 *            the XML
	 * @throws PssInternalException
	 *             in case of error
	 */
	public void pushToFolder(DbServer toServer,
		String toInstanceName, String folder, Element xml) throws PssInternalException
	{
		// The data child holds the file as a hex string, the form written by getFileData, and is
		// turned back into bytes here.
		String data = xml.getChildText(DATA);
		byte[] bytes = new EnhancedString(data).toHexBytes();
		pushToFolder(toServer, toInstanceName, folder, new ByteArrayInputStream(bytes));
	}

	// Implementation
	// ==============
	/**
	 * Pushes to the server the local folder
	 * 
	 * @param in
	 *            the source
	 * @param toServer
	 *            the target server
	 * @param toInstanceName
	 *            the target instance name
	 * @param folder
	 *            the target folder
	 * @throws PssInternalException
	 *             in case of error
	 */
	private void pushToFolder(DbServer toServer,
		String toInstanceName, String folder, InputStream in)
		throws PssInternalException
	{
		// The target name may come from XML input, so the resulting path is checked before any
		// file is written.
		String fullPath = folder + "/" + getNewFileName(toServer, toInstanceName);
		checkInsideFolder(folder, fullPath);
		new EnhancedFile(fullPath).createWithData(in);
	}

	/**
	 * Verifies that a file path lies within the given folder
	 * 
	 * @param folder
	 *            the folder
	 * @param fullPath
	 *            the file path
	 */
	private static void checkInsideFolder(String folder, String fullPath)
	{
		// Backslashes are turned into slashes and both paths normalized, so ".." parts cannot step
		// outside the folder unnoticed.
		Path base = Paths.get(folder.replace('\\', '/')).toAbsolutePath().normalize();
		Path target = Paths.get(fullPath.replace('\\', '/')).toAbsolutePath().normalize();
		// The folder itself is also rejected, since a file must be written below it, not over it.
		if (!target.startsWith(base) || target.equals(base))
		{
			throw new IllegalArgumentException("File path " + fullPath
				+ " is not within folder " + folder);
		}
	}

	/**
	 * Returns the new file name
	 * 
	 * @param toServer
	 *            the server
	 * @param toInstanceName
	 *            the instance name
	 * @return the new name
	 * @throws PssInternalException
	 *             in case of error
	 */
	private String getNewFileName(DbServer toServer, String toInstanceName) throws PssInternalException
	{
		String to = m_setting.replaceVariables(m_setting.getToFileSetting(), toServer.getName(), toInstanceName);
		// A target pattern without "**" names one fixed file, whatever the source name was.
		if (!to.endsWith(ConfigurationFileSetting.PATTERN_WILDCARD))
		{
			return to;
		}
		String result = to;
		result = result.substring(0, result.length()
			- ConfigurationFileSetting.PATTERN_WILDCARD.length());
		result += m_dynamicFileSection;
		return result;
	}

	/**
	 * Returns the XML description of the file
	 * 
	 * @param in
	 *            the stream
	 * @return the xml
	 * @throws PssInternalException
	 *             in case of error
	 */
	private Element pullXml(InputStream in) throws PssInternalException
	{
		Element file = new Element(FILE);
		// The source name is stored for reference only; pushing rebuilds the target name from the
		// setting and the dynamic name.
		file.addContent(new Element(SOURCE_NAME).setText(new EnhancedFile(
			m_sourceFileName).getStandardName(true, false)));
		if (m_dynamicFileSection != null)
		{
			file.addContent(new Element(DYNAMIC_NAME).setText(new EnhancedFile(
				m_dynamicFileSection).getStandardName(false, false)));
		}
		file.addContent(new Element(DATA).setText(getFileData(in)));
		return file;
	}

	/**
	 * Returns the file data in a hex string form
	 * 
	 * @param in
	 *            the file
	 * @return the hex data
	 * @throws PssInternalException
	 *             in case of error
	 */
	private String getFileData(InputStream in) throws PssInternalException
	{
		String all = new EnhancedInputStream(in).loadToString();
		// The whole file is loaded into memory and hex encoded, so the XML text is about twice the
		// file size.
		return new EnhancedString(all).toHexString();
	}
}
