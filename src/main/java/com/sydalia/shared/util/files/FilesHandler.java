package com.sydalia.shared.util.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.update.core.registry.UpdateRegistrySettings;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommandRunner;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.communication.TargetRouterData;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.StringStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Files handler.
 * <p>
 * Deal with files on a server or on the I3FP server.
 * </p>
 */
public class FilesHandler {
	/** 
	 * Create backup service. 
	 */
	public static final String SERVICE_CREATE_BACKUP = "in-file-create-backup";
	
	private boolean m_isI3fpServer = false;
	private String m_server;
	private int m_port = 0;
	private boolean m_isLocalServer;
	
	//set to true when in install key mode (affects connection)
	private boolean m_installKeyMode       = false;
	private boolean m_encrypt              = true;
	private String  m_encryptionFolder = null;
	
	private static final String COMMON_SECTION = "common";

	private static final String PEDF_RENAME_FROM = "from";

	private static final String PEDF_RENAME_TO = "to";

	private static final String FILE_NAME_ELEMENT = "file-name";
	
	

	private Integer m_dataLength = null;
	
	
	
	
	// ============================================ Constructors Section ============================================
	
	
	/**
	 * Constructs Files Server object.
	 * @param serverFullName - server name, may not be <code>null</code>
	 * @param port          - server port, may not be <code>0</code>
	 * @throws PssInternalException 
	 */
	public FilesHandler(String serverFullName, int port) throws PssInternalException {
		// The fields are assigned before the port check, and checkLocal runs last because it reads
		// them. Port 0 is rejected here, even though other constructors allow 0 as a routing mode.
		m_server = serverFullName;
		m_port   = port;
		
		if (port == 0) {
			throw new InfraException(null, "invalid port specified");
		}

		checkLocal();
	}

	
	
	/**
	 * Constructs Files Server object by server name.
	 * @param serverAlias   - server name, may not be <code>null</code>
	 * @throws PssInternalException 
	 */
	public FilesHandler(String serverAlias) throws PssInternalException {
		this(serverAlias, false);
	}

	
	
	/**
	 * Constructs FileServer object. (if isAlias = true)
	 * Based on the alias routing data.
	 * 
	 * Constructs FileServer object (if isAlias = false).
	 * @param aliasOrServerAlias    - alias or server name, may not be <code>null</code>
	 * @param isAlias               - if <code>true</code>, translate from alias; otherwise, not.
	 *                                     
	 * @throws PssInternalException 
	 */
	public FilesHandler(String aliasOrServerAlias, boolean isAlias) throws PssInternalException {
		
		// With an alias, the address and main port come from the alias routing data, and no
		// database lookup is done.
		if (isAlias) {
			AliasTranslator at = new AliasTranslator(aliasOrServerAlias);
			TargetRouterData trd = at.getRoutingData();
			m_server = trd.getAddress();
			m_port = trd.getMainPort();
		} else {
			
			m_server = aliasOrServerAlias;

			// Loopback names and the configured bind address use the local IN product port.
			// PortsData is tried first, and ListenerPortsData is the fallback when it fails.
			if (aliasOrServerAlias.equals("127.0.0.1") ||
				aliasOrServerAlias.equalsIgnoreCase("localhost") || 
				aliasOrServerAlias.equalsIgnoreCase(SiteConfigParms.getLocalBindAddress())) {
				
				try {
					m_port = new PortsData().getProductPort("IN");
				} catch (PssInternalException ex) {
					m_port = new ListenerPortsData().getProductPort("IN");
				}
				
			} else {
				// The database lookup is refused on the main thread. The stored full name and port
				// then replace the given name.
				MainThread.verifyNotMainThread();
				DbServer dbServer = DbServer.loadByNameGlobal(m_server, false, true);
				m_server = dbServer.getFullName();
				m_port = dbServer.getPort();
			}
			
		}
		
		checkLocal();
	}


	
	/**
	 * Constructs object based on a server record.
	 * @param serverRecord   - a server record
	 * @throws PssInternalException 
	 */
	public FilesHandler(DbServer serverRecord) throws PssInternalException {
		m_server = serverRecord.getFullName();
		m_port = serverRecord.getPort();
		checkLocal();
	}

	
	
	/**
	 * Constructs FilesServer working with the I3FP server.
	 * @throws PssInternalException 
	 */
	public FilesHandler() throws PssInternalException {
		// The I3FP flag is set first, because checkLocal and the request routing both depend on
		// it.
		m_isI3fpServer = true;

		try {
			// A failure to read the I3FP address or port from site configuration is wrapped, so
			// the constructor fails instead of leaving the target unset.
			m_server = new SiteConfigParms().getI3FPServerAddress();
			m_port = new SiteConfigParms().getI3FPServerPort();
		} catch (CommunicationException ex) {
			throw new InfraException(ex, "cannot get I3FP server address");
		}

		checkLocal();
	}

	
	
	// ============================================ Public Methods Section ============================================

	
	
	/**
	 * Set install-key mode.
	 * @param installKeyMode     - the install-key mode 
	 * @throws PssInternalException 
	 */
	public void setInstallKeyMode(boolean installKeyMode) throws PssInternalException {
		m_installKeyMode = installKeyMode;
	}

	
	
	/**
	 * Set encryption.
	 * @param encrypt     - true for encryption, false for no encryption.
	 * @throws PssInternalException 
	 */
	public void setEncrypt(boolean encrypt) throws PssInternalException {
		m_encrypt = encrypt;
	}
	
	
	
	/**
	 * Set the name of the encryption folder.
	 * @param folder     - name of the encryption folder.
	 * @throws PssInternalException 
	 */
	public void setEncryptionFolder(String folder) throws PssInternalException {
		m_encryptionFolder = folder;
	}



	/**
	 * Decides whether requests can be handled in-process instead of going over the network. The
	 * handler is local when it targets the I3FP server and this machine is the I3FP machine. It is
	 * also local when m_server is a local address and either m_port is 0 or m_port equals the
	 * local IN product port. It must run after m_server, m_port and m_isI3fpServer are set,
	 * because every constructor calls it last.
	 */
	private void checkLocal() throws PssInternalException {
		// Reset first, so every early return below leaves the handler marked as remote.
		m_isLocalServer = false;
		
		try {
			
			if (m_isI3fpServer &&
				new SiteConfigParms().isI3fpMachine()) {
				m_isLocalServer = true;
				return;
			}

			if (!(new SiteConfigParms()).isLocalAddress(m_server)) {
				return;
			}
				
		} catch (Exception ex) {
			throw new InfraException(ex, "failed checking local");
		}

		// With port 0 there is no port to compare, so a local address alone is enough to count as
		// local.
		if (m_port != 0) {
			int inPort;
			try {
				try {
					inPort = new PortsData().getProductPort("IN");
				} catch (PssInternalException ex) {
					inPort = new ListenerPortsData().getProductPort("IN");
				}

			} catch (Exception ex2) {
				// For this one error code, the IN port cannot be resolved and the handler stays
				// remote instead of failing. Any other failure is rethrown.
				if (PssInternalException.getError(ex2).getCode() == PortsData.ERROR_PORT_FILE_NOT_FOUND) {
					return;
				}
				
				throw new InfraException(ex2, "failed checking local");
			}
			
			if (inPort != m_port) {
				return;
			}
		}

		m_isLocalServer = true;
	}
	
	/**
	 * Return the free space, in kilobytes. 
	 * @return free space (in kilobytes)
	 * @throws PssInternalException 
	 */
	public long freeSpace(String fileName) throws PssInternalException {
		return getFreeSpace(fileName);
	}

	/**
	 * Return the total space, in kilobytes. 
	 * @return total space (in kilobytes)
	 * @throws PssInternalException 
	 */
	public long totalSpace(String fileName) throws PssInternalException {
		return getTotalSpace(fileName);
	}

	
	
	/**
	 * Return total space, in bytes.
	 * @return total space (in bytes)
	 * @throws PssInternalException 
	 */
	public long totalSpaceBytes(String fileName) throws PssInternalException {
		// Converts kilobytes to bytes. For example, 2048 KB becomes 2,097,152 bytes. The
		// multiplication is done in long arithmetic.
		return getTotalSpace(fileName) * 1024L;
	}

	
	
	/**
	 * Return total space, in kilobytes.
	 * @return total space (in kilobytes)
	 * @throws PssInternalException 
	 */
	public long totalSpaceKilobytes(String fileName) throws PssInternalException {
		return getTotalSpace(fileName);
	}

	
	
	/**
	 * Return free space, in bytes.
	 * @return free space (in bytes)
	 * @throws PssInternalException 
	 */
	public long freeSpaceBytes(String fileName) throws PssInternalException {
		return getFreeSpace(fileName) * 1024L;
	}

	
	
	/**
	 * Return free space, in kilobytes.
	 * @return free space (in kilobytes)
	 * @throws PssInternalException 
	 */
	public long freeSpaceKilobytes(String fileName) throws PssInternalException {
		return getFreeSpace(fileName);
	}

	
	
	/**
	 * Return HashSet of all the filenames in and under the given folder.
	 * @param path - given folder to examine
	 * @return HashSet of file names under the given folder
	 * @throws PssInternalException 
	 */
	public HashSet<String> getAllFilesList(String path) throws PssInternalException {
		return getFilesListRecursive(path, false);
	}
	
	
	
	/**
	 * Return HashSet of all the filenames in and under the given folder.
	 * @param path - given folder to examine
	 * @param ignorePipes - if true, named pipes (fifos) are ignored
	 * @return HashSet of file names under the given folder
	 * @throws PssInternalException 
	 */
	public HashSet<String> getAllFilesList(String path, boolean ignorePipes) throws PssInternalException {
		return getFilesListRecursive(path, ignorePipes);
	}
	
	
	
	/**
	 * Return a Files of files in the given folder.
	 * @param path - given folder to examine
	 * @return Files of files under the given folder
	 * @throws PssInternalException 
	 */
	public Files listFiles(String path) throws PssInternalException {
		return getFilesList(path, false);
	}
	
	
	
	/**
	 * Return a Files of files in the given folder and sub folders.
	 * @param path - given folder to examine
	 * @return Files of files under the given folder
	 * @throws PssInternalException 
	 */
	public Files listFilesRecursive(String path) throws PssInternalException {
		return getFilesList(path, true);
	}
	
	
	
	/**
	 * Delete the specified file on the server.
	 * @param fileName - the file name to delete
	 * @throws PssInternalException 
	 */
	public void deleteFile(String fileName) throws PssInternalException {
		deleteFileFromServer(fileName, "");
	}
	
	
	/**
	 * Delete the specified file on the server.
	 * note: The file is deleted also from sub folders!
	 * @param fileName - the file name to delete
	 * @throws PssInternalException 
	 */
	public void deleteFileRecursive(String fileName) throws PssInternalException {
		deleteFileFromServer(fileName, "-recursive");
	}
	
	
	
	/**
	 * Create a directory on the server.
	 * @param directoryName - directory to create
	 * @throws PssInternalException 
	 */
	public void createDirectory(String directoryName) throws PssInternalException {
		createDirectoryOnServer(directoryName);
	}


	
	/**
	 * Return an InputStream with the specified remote server file content.
	 * @param path - path of the remote file to get
	 * @return InputStream - the file input stream.
	 * @throws PssInternalException 
	 */
	public InputStream getFileInputStream(String path) throws PssInternalException {
		return getFileInputStreamFromServer(path);
	}

	
	
	/**
	 * Return a String with the specified remote server file content.
	 * @param path - path of the remote file to get
	 * @return String - the file content.
	 * @throws PssInternalException 
	 */
	public String getFileContent(String path) throws PssInternalException {
		
		InputStream in = getFileInputStreamFromServer(path);
		return new EnhancedInputStream(in).loadToString();
	}
	
	
	
	/**
	 * Copy the specified remote file to specified location in the local machine.
	 * @param remoteFile - path to the remote file to get
	 * @param localFile - path of the local file to write to
	 * @throws PssInternalException 
	 */
	public void getFile(String remoteFile, String localFile) throws PssInternalException {
		getFile(remoteFile, localFile, false);
	}

	
	
	/**
	 * Copy the specified remote file to specified location in the local machine.
	 * It is supported that when the files are on the same machine the file is moved.
	 * @param remoteFile - path to the remote file to get
	 * @param localFile - path of the local file to write to 
	 * @param deleteSourceAllowed - if true the file might be moved. 
	 * @throws PssInternalException 
	 */
	public void getFile(String remoteFile, String localFile, boolean deleteSourceAllowed) throws PssInternalException {
		getFileFromServer(remoteFile, localFile, deleteSourceAllowed);
	}


	// ============================================ Private Methods Section ============================================

	

	private Element getFreeSpaceFromServer(String serviceId,
		Element main) throws PssInternalException {

		Element result = sendRequestGetXML(serviceId, main, null);
	
		return result;
	}
	
	/**
	 * Runs a service locally by feeding it the request XML and its byte length, then parses the
	 * whole output as UTF-8 XML. The length must be the byte count, not the character count. That
	 * is why the caller encodes to UTF-8 before measuring.
	 */
	private Element runServiceIdCmd(String serviceId, InputStream in, int xmlLen) throws PssInternalException {

		InputStream cmdIn = CommandRunner.runLocal(in, serviceId, xmlLen);
		
		String cmdResult;
		try {
			StringStream sin = new StringStream(cmdIn);
			cmdResult = sin.loadAllToString();
		} catch (Exception ex) {
			throw new InfraException(ex, "error running local of service id (" + serviceId + ")");
		}
		
		
		try {
			return new XmlBuilder(new ByteArrayInputStream(cmdResult.getBytes("UTF-8"))).getRoot();
			
		} catch (InfraException ex2) {
			throw new InfraException(ex2, "cannot parse cmd result. service id is (" + serviceId + ") result is (" + cmdResult + ")");
		} catch (UnsupportedEncodingException ex) {
			throw new InfraException(ex, "encoding problem");
		}
	}

	
	
	private Element getFreeSpaceLocal(String serviceId,
			Element main) throws PssInternalException {

		String xml = new XmlPrinter(main).toString();
		byte xmlBuffer[];
		try {
			xmlBuffer = xml.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new InfraException(ex, "error");
		}
		Element result = runServiceIdCmd(serviceId, new ByteArrayInputStream(xmlBuffer),
			xmlBuffer.length);

		return result;
	}
	
	

	private long getFreeSpace(String folder) throws PssInternalException {
		return getSpaceData(folder, "available");
	}

	
	
	private long getTotalSpace(String folder) throws PssInternalException {
		return getSpaceData(folder, "total");
	}
	
	
	
	/**
	 * The request contains only the folder name. The reply's disk-space element must contain a
	 * child named by "data" ("available" or "total"), whose text parses as a long. The public
	 * callers treat this value as kilobytes.
	 */
	private long getSpaceData(String folder, String data) throws PssInternalException {
		
		Element main = new Element("root");
		Element fileName = new Element(FILE_NAME_ELEMENT).setText(folder);
		main.addContent(fileName);
		
		String serviceId = "in-file-space";
		Element result;
		// On the local server, the same in-file-space service runs in-process through
		// CommandRunner. The reply is then checked the same way as a remote reply.
		if (m_isLocalServer) {
			result = getFreeSpaceLocal(serviceId, main);
		} else {
			result = getFreeSpaceFromServer(serviceId, main);
		}
					
		try {
			XmlAnswer.checkNoError(result);
		} catch (Exception ex) {
			throw new InfraException(ex, "failed getting free space (" + folder + ") from server (" +
				m_server + ")");
		}
		
		// If the reply lacks this element, getChild returns null and a NullPointerException
		// follows. Text that is not a number throws NumberFormatException.
		String text = result.getChild("disk-space").getChildText(data);
		long free = (new Long(text)).longValue();

		return free;
	}
	
	
	
	/**
	 * Parent folders of the target are created before anything else. A local handler that may
	 * delete the source moves the file instead of copying it. Otherwise the source is streamed
	 * into the target. When source and target are the same path, nothing is written.
	 */
	private void getFileFromServer(String remoteFile, String localFile, boolean deleteAllowed) throws PssInternalException {
		

		new EnhancedFile(localFile).createFoldersForFile();
		try {
			if (deleteAllowed && m_isLocalServer) {
				new LocalFilesUtility().moveFile(remoteFile, localFile);
				return;
			} 
			
			InputStream in = getFileInput(remoteFile, localFile);
			if (in == null) {
				return;
			}
			
			try (InputStream src = in; FileOutputStream out = new FileOutputStream(localFile)) {
				EnhancedInputStream ein = new EnhancedInputStream(src);
				
				ein.copyTo(out);
			}
			
		} catch (Exception ex) {
			throw new InfraException(ex, "error getting remote file(" + remoteFile + ") to local file(" + localFile + ")");
		}
	}
	
	
	
	/**
	 * Returns null when, after resolving the root folder, the source and target are the same file.
	 * The caller then skips the copy. Opening a FileOutputStream on the source would truncate it
	 * before it was read.
	 */
	private InputStream getFileInput(String fullName, String localFile) throws PssInternalException {
		if (!m_isLocalServer) {
			return getFileInputStreamFromServer(fullName);
		}

		fullName = CommunicationRootFolder.getFullPath(fullName);
		if (new File(fullName).getAbsolutePath().equals(new File(localFile).getAbsolutePath())) {
			return null;
		}

		InputStream in;
		try {
			in = new FileInputStream(fullName);
		} catch (IOException ex) {
			throw new InfraException(ex, "cannot get local file (" + fullName + ")");
		}
		
		return in;
	}
	
	
	
	/**
	 * Consumes the first byte of a server stream as a status marker: '1' means success, and the
	 * rest of the stream is the payload. Any other byte means the remainder of the stream is the
	 * error text. Callers must read the payload only after this returns, because the marker byte
	 * is already gone. An empty stream is reported as unexpected eof.
	 */
	private void checkFirstCharRC(InputStream in) throws PssInternalException {
		int rc;
		try {
			rc = in.read();
		} catch (IOException ex) {
			throw new InfraException(ex, "error trying to get first byte");
		}
		
		if (rc == -1) {
			throw new InfraException(null, "unexpected eof");
		}
		if ((char)rc != '1') {
			try {
				StringStream ss = new StringStream(in);
				String error = ss.loadAllToString();
	
				throw new InfraException(null, "error returned from server:(" + error + ")");
			} catch (Exception ex) {
				throw new InfraException(ex, "error returned from server, but could not get the error");

			}
		}
	}
	
	
	
	/**
	 * A local handler reads the file directly under the communication root folder. A remote
	 * handler requests it through in-am-get-support, and the status byte is consumed before the
	 * stream is returned.
	 */
	private InputStream getFileInputStreamFromServer(String fullFilePath) throws PssInternalException {
		try {
			if (m_isLocalServer) {
				return new FileInputStream(CommunicationRootFolder.getFullPath(fullFilePath));
			}


			Element main = new Element("main");
			Element mainFileName = new Element("support-file").setText(fullFilePath);
			
			main.addContent(mainFileName);
			
			
			InputStream result = sendRequestGetInputStream("in-am-get-support", main, null);
			
			checkFirstCharRC(result);
			
			return result;
		} catch (Exception ex) {
			throw new InfraException(ex, "error while getting remote file (" + fullFilePath + ")");
		}
	}
	
	
	
	/**
	 * On a local handler, the delete is always recursive, whatever the suffix. The suffix only
	 * affects the remote service id: "in-delete-files" or "in-delete-files-recursive".
	 */
	private void deleteFileFromServer(String fullFilePath, String suffix) throws PssInternalException {

		if (m_isLocalServer) {
			new LocalFilesUtility().deleteFileRecursive(fullFilePath);

			return;
		}

		Element main = new Element("file-delete");
		Element mainFileName = new Element(FILE_NAME_ELEMENT).setText(fullFilePath);
		main.addContent(mainFileName);
		
		try {
			sendRequestGetXmlAndCheckError("in-delete-files" + suffix, main, null);
		} catch (Exception ex) {
			throw new InfraException(ex, "failed delete file (" + fullFilePath + ") from server");
		}
	}
	
	
	
	/**
	 * This request always goes to the server, even when the handler is local.
	 */
	private void createDirectoryOnServer(String directory) throws PssInternalException {
	
		Element main = new Element("create-directory");
		
		Element mainDirectoryName = new Element("directory-name").setText(directory);
		
		main.addContent(mainDirectoryName);
		
		try {
			sendRequestGetXmlAndCheckError("in-create-directory", main, null);
		} catch (Exception ex) {
			throw new InfraException(ex, "failed create directory (" + directory + ") on server " +
				"(" + m_server + ")");
		}
	}
	
	
	
	/**
	 * This request always goes over the network, even for a local handler. The reply is a status
	 * byte followed by one path per line.
	 */
	private HashSet<String> getFilesListRecursive(String folder, boolean ignorePipes) throws PssInternalException {

		Element main = new Element("file-list-all");
		Element mainFileName = new Element(FILE_NAME_ELEMENT).setText(folder);
		main.addContent(mainFileName);
		
		Element mainIgnorePipes = new Element("ignore-pipes").setText(String.valueOf(ignorePipes));
		main.addContent(mainIgnorePipes);
				
		InputStream result = sendRequestGetInputStream("in-file-list-all", main, null);
		checkFirstCharRC(result);
		
		return createFilesSet(result);
	}
	
	
	
	/**
	 * Each line becomes one entry, so duplicate paths collapse into one. The bytes are decoded
	 * with the platform default charset.
	 */
	private HashSet<String> createFilesSet(InputStream in) throws PssInternalException {
		
		try {
			HashSet<String> files = new HashSet<String>();

			LineNumberReader lr = new LineNumberReader((new InputStreamReader(in)));

			String line;
			while ((line = lr.readLine()) != null) {
				files.add(line);
			}

			return files;
		} catch (IOException ex) {
			throw new InfraException(ex, "error getting file list from server (" + m_server + ")");
		}	
	}
	
	
	
	/**
	 * A local handler lists the folder directly under the communication root. A remote handler
	 * parses the in-file-list XML reply.
	 */
	private Files getFilesList(String folder, boolean addSubFolders) throws PssInternalException {
		
		if (m_isLocalServer) {
			return new Files(CommunicationRootFolder.getFullPath(folder), addSubFolders);
		}
		
		
		Element main = new Element("file-list");
		Element mainFileName = new Element(FILE_NAME_ELEMENT).setText(folder);
		main.addContent(mainFileName);
		
		Element mainRecursive = new Element("recursive").setText(Boolean.toString(addSubFolders));
		main.addContent(mainRecursive);
		
		
		Element result = sendRequestGetXML("in-file-list", main, null);
		Files files = new Files(result);
		
		return files;
	}

	/**
	 * Transfer a local file to the server, always copying it.
	 * @param localFile - the local file name
	 * @param toFile - the file name on the server, under distribution
	 * @throws PssInternalException
	 */
	public void transferFileAlways(String localFile, String toFile) throws PssInternalException {
		doFileTransfer(localFile, toFile, true);
	}

	
	
	
	/**
	 * Transfer a local file to the server.
	 * @param localFile - the local file name
	 * @param toFile - the file name on the server, under distribution
	 * @throws PssInternalException
	 */
	public void transferFile(String localFile, String toFile) throws PssInternalException {
		doFileTransfer(localFile, toFile, true);
	}
	

	/**
	 * The move-to-folder element is sent only when a folder is given. On failure, the extract
	 * error number is applied only if the cause carries none, and the server and file name are
	 * attached as parameters.
	 */
	public void extractFile(String fileName, boolean doExtract, String extractionFolder, FileExtractEventType extractionType) throws PssInternalException {
		Element main = new Element("file-extract");
		main.addContent(new Element("event").setText(extractionType.toString()));
		main.addContent(new Element(FILE_NAME_ELEMENT).setText(fileName));
		if (extractionFolder != null) {
			main.addContent(new Element("move-to-folder").setText(extractionFolder));
		}
		main.addContent(new Element("do-extract").setText(Boolean.toString(doExtract)));
		
		try {
			sendRequestGetXmlAndCheckError("in-file-extract", main, null);
		} catch (Exception ex) {
			InfraException filesException = new InfraException(ex, "error in extract command for " + fileName + 
				" on server " + m_server + " mode is " + extractionType);
			filesException.setErrorNumberIfNotSet(17539);
			
			filesException.setParameter("server", m_server);
			filesException.setParameter(FILE_NAME_ELEMENT, fileName);
			
			throw filesException;
		}
	}


	/**
	 * Restore files from backup file.
	 * @param backupFileName
	 * @throws PssInternalException
	 */
	public void restoreFromBackup(String backupFileName) throws PssInternalException {
		Element main = getBackupRestoreRequest(backupFileName, false);
		sendRequestGetXmlAndCheckError("in-file-restore-backup", main, null);
	}


	/**
	 * Delete needed files before they are updated from the given zip file
	 * @param localFile
	 * @param eventType
	 * @throws PssInternalException
	 */
	public void deleteFilesBeforeRollback(String localFile, FileExtractEventType eventType) throws PssInternalException {

		HashSet<String> files = getFilesFromZipFile(localFile, eventType);

		Element main = new Element("request");
		for (String fileName : files) {
			main.addContent(new Element(FILE_NAME_ELEMENT).setText(fileName));
		}
		
		sendRequestGetXmlAndCheckError("in-delete-files", main, null);
	}




	/**
	 * Backup the files before they are updated from the given zip file
	 * @param localFile
	 * @param eventType
	 * @throws PssInternalException
	 */
	public void backupFilesBeforeExtract(String localFile, FileExtractEventType eventType) throws PssInternalException {

		// The backup is named after the zip file's base name. For example, "/tmp/pkg.zip" is
		// backed up as "pkg.zip".
		String backupFileName = new File(localFile).getName();
		backupFiles(backupFileName, getFilesFromZipFile(localFile, eventType));
		
	}



	/**
	 * The definition is looked up inside the zip as "distribution/<zip file name>.xml". For
	 * example, "/tmp/pkg.zip" is looked up as "distribution/pkg.zip.xml". When that entry is
	 * absent, every file in the zip is returned.
	 */
	private HashSet<String> getFilesFromZipFile(String localFile,
		FileExtractEventType eventType) throws PssInternalException {

		String extractDefinitionFile = new File(localFile).getName();
		ZipFile zipFile;
		try {
			zipFile = new ZipFile(localFile);
		} catch (IOException ex2) {
			InfraException exception = new InfraException(ex2, "error opening zip file " + localFile);
			
			throw exception;
		}
		
		try {
			ZipEntry fileDefinitionEntry = zipFile.getEntry("distribution/" + extractDefinitionFile + ".xml");	
			return addFilesToBackup(zipFile, fileDefinitionEntry, eventType.toString(), extractDefinitionFile);
		} finally {
			// Closing the zip file also closes any entry stream opened from it.
			try {
				zipFile.close();
			} catch (IOException ex) {
				// nothing more can be done here
			}
		}
	}




	/**
	 * Without a definition entry, the full file list of the zip is returned unchanged.
	 */
	private HashSet<String> addFilesToBackup(ZipFile zipFile, ZipEntry fileDefinitionEntry, String eventType, String extractIndicationFile) throws PssInternalException {
		
		HashSet<String> allZipFiles = getAllFiles(zipFile);
		
		if (fileDefinitionEntry != null) {
			InputStream in;
			try {
				in = zipFile.getInputStream(fileDefinitionEntry);
			} catch (IOException ex2) {
				throw new InfraException(ex2, "error reading the content of " + fileDefinitionEntry.getName() + " from zip file " + zipFile.getName());
			}
			Element fileExtractDefinition = new XmlBuilder(in).getRoot();
			
			allZipFiles = removeFilesByFileDefinition(fileExtractDefinition, allZipFiles, eventType, extractIndicationFile);
		}
		
		return allZipFiles;
	}



	/**
	 * Backup the files in allZipFiles to backupFileName.
	 * @param backupFileName   - the backup file name 
	 * @param allZipFiles      - the list of files to backup
	 * 
	 * @throws PssInternalException 
	 */
	public void backupFiles(String backupFileName, HashSet<String> allZipFiles) throws PssInternalException {
		Element main = getBackupRestoreRequest(backupFileName, true);
		// Every name becomes its own file-name element in the request. An empty set still sends
		// the backup request, just with no files.
		for (String fileName : allZipFiles) {
			main.addContent(new Element(FILE_NAME_ELEMENT).setText(fileName));
		}
		sendRequestGetXmlAndCheckError(SERVICE_CREATE_BACKUP, main, null);
	}
	
	
	
	/**
	 * Backup the files to backupFileName.
	 * @param backupFileName   - the backup file name 
	 * @param files      - the list of files to backup
	 * 
	 * @throws PssInternalException 
	 */
	public void backupFiles(String backupFileName, String... files) throws PssInternalException {
		// Duplicate names in the array collapse into one entry before the request is built.
		HashSet<String> filesSet = new HashSet<>();
		for (String file : files) {
			filesSet.add(file);
		}
		backupFiles(backupFileName, filesSet);
	}




	//scan file definition for exclude,rename, rename folder, include and event, and remove from allZipFiles all the files that need to be excluded or includes
	private HashSet<String> removeFilesByFileDefinition(Element fileExtractDefinition, HashSet<String> allZipFiles, String eventType, String extractIndicationFile) {
		HashSet<String> matchFiles = new HashSet<String>();


		// Both calls must run. The second call is not skipped when the first one finds includes,
		// because the two sections add to the same set.
		boolean includeFoundCommon = addInclude(fileExtractDefinition, COMMON_SECTION, matchFiles, allZipFiles);
		boolean includeFoundEvent = addInclude(fileExtractDefinition, eventType, matchFiles, allZipFiles);
		
		//in case we have a file definition that don't have include, we need to include all files (default)
		if (!includeFoundCommon && !includeFoundEvent) {
			matchFiles.addAll(allZipFiles);
		} else {
			// When an include list is present, the extraction marker file for this zip is added as
			// well. It is not taken from the zip, so it is added explicitly.
			matchFiles.add("./distribution/" + extractIndicationFile + "_extracted");
		}
		
		handleExcludedFilesAndRename(allZipFiles, matchFiles, fileExtractDefinition, eventType);

		return matchFiles;
	}


	
	
	/**
	 * Excludes are applied before renames and copies, so a rename or copy target is added back
	 * even if an exclude pattern would have matched it. Within each step, the common section is
	 * applied before the event section.
	 */
	private void handleExcludedFilesAndRename(HashSet<String> allZipFiles,
		HashSet<String> matchFiles, Element fileExtractDefinition, String eventType) {

		handleExcludeBySection(matchFiles, fileExtractDefinition, COMMON_SECTION);
		handleExcludeBySection(matchFiles, fileExtractDefinition, eventType);
		
		//first common then event
		handleRenameFileBySection(allZipFiles, matchFiles, fileExtractDefinition, COMMON_SECTION);
		handleRenameFileBySection(allZipFiles, matchFiles, fileExtractDefinition, eventType);
	}


	private void handleRenameFileBySection(HashSet<String> allZipFiles,
		HashSet<String> matchFiles, Element fileExtractDefinition,
		String section) {

		Element extractionSection = fileExtractDefinition.getChild(section);
		if (extractionSection == null) {
			return;
		}

		handleRename(matchFiles, extractionSection);
		handleRenameFolder(allZipFiles, matchFiles, extractionSection);
		handleCopy(matchFiles, extractionSection);
	}

	
	

	private void handleRename(HashSet<String> matchFiles, Element extractionSection) {
		handleFromTo(matchFiles, extractionSection, "rename", true);
	}


	
	
	private void handleCopy(HashSet<String> matchFiles, Element extractionSection) {
		handleFromTo(matchFiles, extractionSection, "copy", false);
	}


	//handle rename folder
	private void handleRenameFolder(HashSet<String> allZipFiles, HashSet<String> matchFiles, Element extractionSection) {
		Element rename = extractionSection.getChild("rename-folder");
		if (rename == null) {
			return;
		}
		
		for (Element file : XmlUtility.getChildren(rename)) {
			HashSet<String> renameFolderFiles = new HashSet<String>();

			//get rename folder info
			String renameFrom = file.getChild(PEDF_RENAME_FROM).getText();
			String renameTo = file.getChild(PEDF_RENAME_TO).getText();
			
			//get the folder file list from all files, remove them from matched files and then add them renamed
			String renameFromPattern = "./" + renameFrom + "/*";
			addIfMatch(renameFromPattern, renameFolderFiles, allZipFiles);
			removeIfMatch(renameFromPattern, matchFiles);
			
			addRenameFolderFiles(renameFrom, renameTo, renameFolderFiles, matchFiles);
		}
	}


	/**
	 * The last parameter receives matchFiles from the caller, despite its name. Each renamed path
	 * is added there.
	 */
	private void addRenameFolderFiles(String renameFrom, String renameTo,
		HashSet<String> renameFolderFiles, HashSet<String> allZipFiles) {
		
		for (String file : renameFolderFiles) {
			allZipFiles.add(StringUtil.findAndReplace(file, renameFrom, renameTo));
		}
	}


	/**
	 * Rename and copy share this method. Rename removes every entry that matches the "from"
	 * pattern before adding the "to" path. Copy keeps the source and only adds the target. The
	 * "to" text is added literally, not matched against the zip. Each child element must have a
	 * "to" child, and for rename also a "from" child, or getChild returns null and getText fails.
	 */
	private void handleFromTo(HashSet<String> matchFiles, Element extractionSection,
		String action, boolean removeFrom) {
		
		Element rename = extractionSection.getChild(action);
		if (rename == null) {
			return;
		}
		for (Element file : XmlUtility.getChildren(rename)) {
			
			if (removeFrom) {
				//remove first.
				String renameFrom = file.getChild(PEDF_RENAME_FROM).getText();
				renameFrom = addDotPrefix(renameFrom);
				removeIfMatch(renameFrom, matchFiles);
			}

			//then add.
			String renameTo = file.getChild(PEDF_RENAME_TO).getText();
			renameTo = addDotPrefix(renameTo);
			matchFiles.add(renameTo);
		}
	}

	/**
	 * Definition entries may be written with or without a leading "./". They are normalized here
	 * so that they compare with the "./"-prefixed names used in the match sets.
	 */
	private String addDotPrefix(String path) {
		if (path.startsWith("./")) {
			return path;
		}
		return "./" + path;
	}

	
	
	private void handleExcludeBySection(HashSet<String> matchFiles,
			Element fileExtractDefinition, String section) {
		
		Element extractionSection = fileExtractDefinition.getChild(section);
		if (extractionSection == null) {
			return;
		}
		Element exclude = extractionSection.getChild("exclude");
		if (exclude == null) {
			return;
		}
		
		for (Element file : XmlUtility.getChildren(exclude)) {
			String excludeFile = file.getText();
			excludeFile = addDotPrefix(excludeFile);
			removeIfMatch(excludeFile, matchFiles);
		}
	}

	
	private void removeIfMatch(String file, HashSet<String> allZipFiles) {
		
		Pattern filePattern = getPattern(file);
		
		Iterator<String> files = allZipFiles.iterator();
		while (files.hasNext()) {
			String fileInZip = files.next();
			Matcher matcher = filePattern.matcher(fileInZip);
			if (matcher.matches()) {
				files.remove();
			}
		}
	}
	
	
	/**
	 * Returns true only when the include element has at least one child. A section with no include
	 * element, or with an empty one, counts as having no include. Two such sections select the
	 * whole zip.
	 */
	private boolean addInclude(Element fileExtractDefinition, String section, HashSet<String> matchFiles,
			HashSet<String> allZipFiles) {
		boolean filesWereAdded = false;
		
		Element extractionSection = fileExtractDefinition.getChild(section);
		if (extractionSection != null) {
			Element include = extractionSection.getChild("include");
			if (include == null) {
				return false;
			}
			for (Object o : include.getChildren()) {
				Element file = (Element) o;
				
				String includeFile = file.getText();
				includeFile = addDotPrefix(includeFile);
				addIfMatch(includeFile, matchFiles, allZipFiles);
				filesWereAdded = true;
			}
		}
		return filesWereAdded;
	}
	
	
	
	private void addIfMatch(String file, HashSet<String> matchFiles, HashSet<String> allZipFiles) {
		
		Pattern filePattern = getPattern(file);
		
		for (String fileInZip : allZipFiles) {
			
			Matcher matcher = filePattern.matcher(fileInZip);
			if (matcher.matches()) {
				matchFiles.add(fileInZip);
			}
		}
	}
	
	
	private Pattern getPattern(String patternText) {
		patternText = StringUtil.findAndReplace(patternText, "\\", "/");
		// escape dots
		patternText = StringUtil.findAndReplace(patternText, ".", "\\.");
		patternText = StringUtil.findAndReplace(patternText, "*", ".*");
		
		return Pattern.compile(patternText);
	}
	
	
	/**
	 * Directory entries are skipped, so only files take part in matching. Names are normalized
	 * through getStandardName. The patterns built in this class all start with "./", so that
	 * normalized form must agree with it.
	 */
	private HashSet<String> getAllFiles(ZipFile zipFile) {
		HashSet<String> allZipFiles = new HashSet<String>();

		Enumeration<? extends ZipEntry> enumeration = zipFile.entries();

		while (enumeration.hasMoreElements()) {
			ZipEntry entry = enumeration.nextElement();
			if (entry.isDirectory()) {
				continue;
			}
			String fileName = new EnhancedFile(entry.getName()).getStandardName(true, false);
			
			allZipFiles.add(fileName);
		}
		return allZipFiles;
	}
	



	/**
	 * Only backups carry the compress-faster attribute, which is read from the update registry
	 * settings at request time. Restores send just the backup file name.
	 */
	private Element getBackupRestoreRequest(String backupFileName, boolean addCompressFaster) throws PssInternalException {
		
		Element main = new Element("request");
		
		main.setAttribute("backup-file", backupFileName);
		
		if (addCompressFaster) {
			String compressFaster = String.valueOf(UpdateRegistrySettings.getInstance().getIsBackupCompressFaster());
			main.setAttribute("compress-faster", compressFaster);
		}
		return main;
	}

	
	
	/**
	 * When copyAlways is false, the file is sent only if its local size differs from the size
	 * reported for "distribution/<toFile>" on the server. Both public transfer methods pass true,
	 * so they always send the file.
	 */
	private void doFileTransfer(String localFile, String toFile, boolean copyAlways) throws PssInternalException {		
		
		long localSize = getLocalFileInfo(localFile);

		boolean copy = false;
		if (copyAlways) {
			copy = true;
		} else {
			long remoteSize = getFileInfo("distribution/" + toFile).getSize();
			if (localSize != remoteSize) {
				copy = true;
			}
		}
		
		if (copy) {
			transferFileToServer(localFile, toFile);
		}
	}

	
	
	/**
	 * Fails fast when the file is missing or unreadable, before any request is sent.
	 */
	private int getLocalFileInfo(String fileName) throws PssInternalException {
		
		File localFile = new File(fileName);
		if (!localFile.exists()) {
			throw new InfraException(null, "local file " + fileName + " does not exists");
		}
		if (!localFile.canRead()) {
			throw new InfraException(null, "local file " + fileName + " is not readable");
		}
		
		return (int)localFile.length();
	}

	
	
	/**
	 * Chooses the route by precedence. A non-zero port connects directly to m_server:m_port.
	 * Otherwise an I3FP handler uses the requestor's default target. Any other handler is
	 * addressed through the "/server_n_code/<server>/IN" path. Connection failures and other
	 * failures get distinct error numbers, so callers can tell an unreachable server from a failed
	 * request.
	 */
	private InputStream sendRequestGetInputStream(String msgCode, Element content, InputStream in) throws PssInternalException {
		
		try {
			
			ClientData data = new ClientData(new Document(content), in);
			ClientRequestor requestor;
			if (m_port != 0) {
				requestor = new ClientRequestor(msgCode, m_server, m_port);
				
			} else if (m_isI3fpServer) {
				requestor = new ClientRequestor(msgCode);

			} else {
				requestor = new ClientRequestor(msgCode, "/server_n_code/" + m_server + "/IN");
			}

			if (m_installKeyMode) {
				requestor.setInstallKeyMode(true);
			}
			

			requestor.setEncrypt(m_encrypt);
			requestor.setEncryptionFolder(m_encryptionFolder);
			
			
			if (m_dataLength != null) {
				requestor.setDataLength(m_dataLength);
			}
			
			ClientData ret = requestor.sendAndReceive(data);
			
			InputStream retIn = ret.getReturnedInputStream();

			return retIn;
			
		} catch (Exception ex) {
			InfraException filesException = new InfraException(ex, "error send request to server (" + m_server + ") service id " +
				"(" + msgCode + ")");
			
			if (CommunicationConnectException.isConnectError(ex)) {
				filesException.setErrorNumber(17612);
			} else {
				filesException.setErrorNumber(17611);
			}
			
			filesException.setParameter("server", m_server);
			filesException.setParameter("service-id", msgCode);

			throw filesException;
		}
		
	}
	
	
	/**
	 * setErrorNumberIfNotSet keeps any number an inner exception already carries, such as the
	 * connect or send numbers set in sendRequestGetInputStream. The server, service and error
	 * parameters are added only when this generic number was actually applied.
	 */
	private Element sendRequestGetXML(String msgCode, Element main,
			InputStream in) throws PssInternalException {

		try {
			
			InputStream retIn = sendRequestGetInputStream(msgCode, main, in);
			return new XmlBuilderTraced(retIn).getRoot();
			
		} catch (Exception ex) {
			InfraException filesException = new InfraException(ex, "error building xml from server " +
				m_server + " result. service id is " + msgCode);

			if (filesException.setErrorNumberIfNotSet(17550)) {
				filesException.setParameter("server", m_server);
				filesException.setParameter("service", msgCode);
				filesException.setParameter("error", ex.getMessage());
			}
			
			throw filesException;
		}
	}

	

	/**
	 * Return a FileInfo object for given file.
	 * @param fileName - file name to get the information for
	 * @return FileInfo - object that holds the file information.
	 * @throws PssInternalException 
	 */
	public FileInfo getFileInfo(String fileName) throws PssInternalException {
		return getFileInfo(fileName, true);
	}
	
	
	/**
	 * Return a FileInfo object for given file
	 * @param fileName - file name to get the information for
	 * @param throwExIfFileNotFound - <code>false</code> if it is acceptable that the file is not found.
	 * @return FileInfo - object that holds the file information.
	 * @throws PssInternalException 
	 */
	public FileInfo getFileInfo(String fileName, boolean throwExIfFileNotFound) throws PssInternalException {
		Element main = new Element("file-info");
		Element name = new Element(FILE_NAME_ELEMENT).setText(fileName);
		Element ind = new Element("no-indication-check").setText("1");

		main.addContent(name);
		main.addContent(ind);
		Element response = sendRequestGetXML("in-file-info", main, null);
		
		FileInfo info = new FileInfo(response.getChild("file-info"),
			throwExIfFileNotFound);
		
		return info;
	}
	
	


	/**
	 * Return true/false if file exists or not.
	 * @param fileName - the file name
	 * @return true/false
	 * @throws PssInternalException 
	 */
	public boolean fileExists(String fileName) throws PssInternalException {
		// Passes false so that a missing file is reported as "does not exist" instead of throwing.
		FileInfo info = getFileInfo(fileName, false);
		return info.exists();
	}

	
	
	private void transferFileToServer(String localFile, String toFile) throws PssInternalException {
		filePut(localFile, toFile);
	}
	
	
	
	/**
	 * Transfer a file from input stream to the server, as file.
	 * @param input - a stream with file data to transfer
	 * @param toFile - the file name on the server to transfer to (a relative path, under distribution)
	 * @throws PssInternalException 
	 */
	public void transferFileFromStream(InputStream input, String toFile) throws PssInternalException {
		filePutFromStream(input, toFile);
	}

	
	
	/**
	 * Transfer a file from a string content to the server, as file.
	 * @param fileContent - the file content
	 * @param toFile - the file name on the server to transfer to (a relative path, under distribution)
	 * @throws PssInternalException 
	 */
	public void transferFileFromString(String fileContent, String toFile) throws PssInternalException {
		InputStream input = new EnhancedString(fileContent).getInputStream();
		filePutFromStream(input, toFile);
	}
	
	
	
	/**
	 * The target is resolved against the working directory, under "distribution". If the target is
	 * the same file as the source, the copy is skipped, because copying a file onto itself could
	 * truncate it.
	 */
	private void filePutLocal(String localFile, String toFile) throws PssInternalException {

		File source = new File(localFile);
		File target = new File("distribution/" + toFile);
		
		if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
			return;
		}
		new LocalFilesUtility().copyFile(source, target);
	}
	
	
	
	/**
	 * The length is taken before the stream is opened, so the requestor can be told how many bytes
	 * follow the XML.
	 */
	private void filePut(String localFile, String toFile) throws PssInternalException {

		if (m_isLocalServer) {
			filePutLocal(localFile, toFile);
			return;
		}
		
		FileInputStream in;
		int dataLength;
		try {
			File file = new File(localFile);
			dataLength = (int)file.length();
			in = new FileInputStream(localFile);
			
		} catch (FileNotFoundException ex) {
			throw new InfraException(ex, "file " + localFile + " not found");
		}
		
		try {
			// The length is held in a field only for the duration of this call, because
			// sendRequestGetInputStream reads it when building the requestor. The finally block
			// clears it, so later requests that send no file carry no data length.
			m_dataLength = dataLength;
			filePutFromStream(in, toFile);
		} finally {
			m_dataLength = null;
		}
	}
	
	

	/**
	 * Only PssInternalException carries parameters. Other exception types pass through unchanged.
	 */
	private void updateServerParameter(Exception e) {
		if (e instanceof PssInternalException) {
			PssInternalException original = (PssInternalException) e;
			original.setParameter("server", m_server);
		}
	}
	



	/**
	 * Transfer a file from input stream to the server, as file.
	 * @param in - a stream with file data to transfer
	 * @param fileName - the file name on the server to transfer to (a relative path, under distribution)
	 * @throws PssInternalException 
	 */
	private void filePutFromStream(InputStream in, String fileName) throws PssInternalException {
		
		// A local handler writes the stream straight to "distribution/<fileName>". A remote
		// handler sends it with open-mode "replace", so an existing server file is overwritten.
		if (m_isLocalServer) {
			new EnhancedInputStream(in).copyToFile("distribution/" + fileName);
			return;
		}
		
		Element main = new Element("file-put");
		Element name = new Element(FILE_NAME_ELEMENT).setText(fileName);
		Element mode = new Element("open-mode").setText("replace");
		
		main.addContent(name);
		main.addContent(mode);
		
		try {
			sendRequestGetXmlAndCheckError("in-file-put", main, in);
		} catch (Exception ex) {
			InfraException filesException = new InfraException(ex, "transfer file to server " +
					m_server + " failed");
			
			filesException.setParameter("server", m_server);
			throw filesException;
		}
	}
	
	
	/**
	 * Checks the reply at every level, not just the top. The server name is added to the cause
	 * before it is wrapped, so the name reaches the caller even from nested errors.
	 */
	private void checkErrorResult(String msgCode, Element result)
			throws PssInternalException {
		try {
			XmlAnswer.checkNoErrorAllLevels(result);
		} catch (Exception ex) {
			updateServerParameter(ex);
			throw new InfraException(ex, "error in response of " + msgCode);
		}
	}


	/**
	 * Send request to in-update-class-in-jar.
	 * @param jarFile
	 * @param classesPath
	 * @throws PssInternalException 
	 */
	public void updateClassInJar(String jarFile, String classesPath)
			throws PssInternalException {
		Element root = new Element("update-class-in-jar");
		root.addContent(new Element("jar-file").setText(jarFile));
		root.addContent(new Element("classes-path").setText(classesPath));
		
		String msgCode = "in-update-class-in-jar";
		sendRequestGetXmlAndCheckError(msgCode, root, null);
	}

	
	
	private void sendRequestGetXmlAndCheckError(String msgCode, Element root, InputStream in) throws PssInternalException {
		Element result = sendRequestGetXML(msgCode, root, in);
		checkErrorResult(msgCode, result);
	}
	
}
