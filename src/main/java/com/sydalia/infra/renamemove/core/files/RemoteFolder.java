package com.sydalia.infra.renamemove.core.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import java.io.File;
import java.util.Random;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Handles an entire folder with push and pull from remote server
 */
public class RemoteFolder
{
	// Members
	// =======
	/**
	 * The remote server
	 */
	private DbServer m_dbServer;

	/**
	 * The remote folder
	 */
	private String m_remoteFolder;

	/**
	 * The local folder name, null if not yet set
	 */
	private String m_localFolder;

	/**
	 * The matching expression for files
	 */
	private String m_fileMatcher= null;

	// Construction
	// ============
	/**
	 * Creates the object
	 * 
	 * @param dbServer
	 *            the server holding the remote folder
	 * @param remoteFolder
	 *            the folder name on the server
	 */
	public RemoteFolder(DbServer dbServer, String remoteFolder)
	{
		m_dbServer = dbServer;
		m_remoteFolder = remoteFolder;
	}
	
	/**
	 * Sets the file matcher to use in pull
	 * 
	 * @param fileMatcher the matcher
	 */
	public void setMatcher(String fileMatcher)
	{
		m_fileMatcher= fileMatcher;
	}

	/**
	 * Returns the local folder name, generating one if not yet set
	 * 
	 * @return the local folder
	 */
	public String getLocalFolder()
	{
		// The name is made once per object and reused, so pull, push and delete all act on the
		// same folder.
		if (m_localFolder == null)
		{
			// no local folder name yet, generate one
			m_localFolder = "./products/i3fp/local_configuration/"
				+ new EnhancedTime().getTimeForFileName()+
				"_"+Math.abs(new Random().nextLong());
		}
		return m_localFolder;
	}

	// Public API
	// ==========
	/**
	 * Copies all files from the remote server to local folder
	 * 
	 * @return the local folder
	 * @throws PssInternalException
	 *             in case of errors
	 */
	public String pull() throws PssInternalException
	{
		// generate target folder
		getLocalFolder();
		// getLocalFolder is called for its side effect, ensuring the folder name is set before it
		// is used.
		new File(m_localFolder).mkdirs();

		// get all files, go over
		FilesHandler handler = new FilesHandler(m_dbServer);
		for (String name : 
			handler.listFiles(m_remoteFolder).getMapFiles().keySet())
		{
			// Names are changed to forward slashes before matching, so the matcher sees the same
			// separators on every server.
			name= StringUtil.findAndReplace(name, "\\", "/");
			// A null matcher takes every file; otherwise the whole name must match the regular
			// expression.
			if (m_fileMatcher==null || name.matches(m_fileMatcher))
			{
				// copy
				String remotePath = m_remoteFolder + "/" + name;
				// The remote folder name is repeated under the local folder, so files keep their
				// path relative to the root.
				String localPath = m_localFolder + "/" + m_remoteFolder + "/"+
					name;
				new EnhancedFile(localPath).createFoldersForFile();
				handler.getFile(remotePath, localPath);
			}
		}

		return m_localFolder;
	}

	/**
	 * Pushes the local folder to a server
	 * 
	 * @param dbServer
	 *            the server to push to
	 * @param overrride if set, overrides existing files
	 * @throws PssInternalException in case of error
	 */
	public void pushToServer(DbServer dbServer, boolean overrride)
		throws PssInternalException
	{
		// If pull or getLocalFolder was never called, the folder passed is null.
		sendPushRequest(dbServer, m_localFolder, overrride);
	}

	/**
	 * Deletes the local folder
	 * 
	 * @throws PssInternalException in case of error
	 */
	public void deleteLocalFolder() throws PssInternalException
	{
		new LocalFilesUtility().deleteFileRecursive(m_localFolder);
	}
	
	/**
	 * Sends a request to pull a folder to the server
	 * 
	 * @param toServer
	 *            the server to push to
	 * @param localFolder
	 *            the local folder to use. can be absolute
	 * @param overrride if set, overrides existing files
	 * @throws PssInternalException in case of error
	 */
	public static void sendPushRequest(DbServer toServer,
		String localFolder, boolean overrride) throws PssInternalException
	{
		DbServer local = new SiteConfigParms().getLocalDbServer();
		// Pushing to the local server copies files directly instead of sending a request to
		// itself.
		if (local.equals(toServer))
		{
			runLocally(localFolder, overrride);
		}
		else
		{
			runRemote(toServer, localFolder, overrride);
		}
	}

	/**
	 * Runs remote XML call
	 * 
	 * @param toServer
	 *            the server to push to
	 * @param localFolder
	 *            the local folder to use. can be absolute
	 * @param overrride if set, overrides existing files
	 * @throws PssInternalException in case of error
	 */
	private static void runRemote(DbServer toServer,
		String localFolder, boolean overrride)
		throws PssInternalException
	{
		// create data
		localFolder = new EnhancedFile(localFolder).getFileWithoutFolder();
		Element root = new Element("root");
		root.addContent(new Element("folder").setText(localFolder));
		root.addContent(new Element("override").setText(Boolean.toString(overrride)));
		ClientData data = new ClientData(new Document(root));
		// create requestor
		ClientRequestor requestor = new ClientRequestor(
			"in-get-configuration",
			toServer.getFullName(),
			toServer.getPort());
		// call!
		data = requestor.sendAndReceive(data);

		// check it's all right
		XmlBuilderTraced builder = new XmlBuilderTraced(
			data.getReturnedInputStream());
		// Any error in the answer, at any level, is raised, so a failed push is never treated as
		// success.
		XmlAnswer.checkNoErrorAllLevels(builder.getRoot());
	}

	/**
	 * Copies from local folder
	 * 
	 * @param localFolder
	 *            the local folder to use. can be absolute
	 * @param overrride if set, overrides existing files
	 * @throws PssInternalException in case of error
	 */
	private static void runLocally(String localFolder,
		boolean overrride) throws PssInternalException
	{
		// do locally
		new LocalFilesUtility().copyFileRecursive(localFolder, ".",
			overrride, false);
	}
}
