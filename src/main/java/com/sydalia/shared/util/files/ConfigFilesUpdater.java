/*
 * Collects settings files, either as their content or as MD5 hashes, into one XML request and
 * sends it to the "in-crypt-update" service on a chosen server. The server either stores the files
 * or verifies them, and the XML answer is then checked for errors. The constructors read the files
 * at once. After that, callers set the target and any modes, then call handleServer. handleServer
 * picks the verify or update operation from compareOnly before sending.
 */
package com.sydalia.shared.util.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.security.core.tomcrypt.TomCryptCommandMd5Hash;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class reads settings files (or their hashes) and passes them to the in-crypt server,
 * either to update them or to verify them.
 *  
 */
public class ConfigFilesUpdater
{
	/**
	 * Root of the request: an operation child, one file child per file, and the target-folder
	 * attribute added at send time.
	 */
	private Element m_request;
	private String m_serverName;
	private int m_serverPort;
	/**
	 * Covers only failures while sending and receiving; an error reported inside the server's
	 * answer still throws.
	 */
	private boolean m_ignoreErrors = false;
	private boolean m_installMode = false;
	private boolean m_compareOnly = false;
	private String m_encryptionFolder = null;
	public static final String PASSWORDS_TARGET_FOLDER_CODE = "passwords";

	public ConfigFilesUpdater(String folderName) throws PssInternalException
	{
		this(folderName, true);
	}
	public ConfigFilesUpdater(String folderName, boolean includeFolders) throws PssInternalException
	{
		this(folderName, includeFolders, false);
	}

	/**
	 * when compareOnly is set, file hashes are sent for verification
	 * instead of the file contents.
	 * @throws PssInternalException 
	 */
	public ConfigFilesUpdater(String folderName, boolean includeFolders, boolean compareOnly) throws PssInternalException
	{
		// Must be set before addFiles runs, because addFile reads it to choose between hash and
		// content.
		m_compareOnly = compareOnly;
		init();
		addFiles(folderName, includeFolders);
	}


	/**
	 * Adds a single entry from the stream, always as content and never hashed.
	 */
	public ConfigFilesUpdater(InputStream input, String fileName) throws PssInternalException
	{
		m_compareOnly = false;
		init();
		addFiles(fileName, input);
	}
	/**
	 * Adds exactly one file, with a null infix, so no rsa filtering applies.
	 */
	public ConfigFilesUpdater(String folderName, String fileName) throws PssInternalException
	{
		m_compareOnly = false;
        if ( fileName == null )
        	throw new InfraException(null, "fileName must ber supplied");
        init();
        addFile(folderName, fileName, null, null);
	}
    
	private void init() throws PssInternalException
	{
		m_request = new Element("root");
		// Starting value only; handleServer overwrites the operation text before sending.
		m_request.addContent(new Element("operation").setText("update-settings-folder"));
	}
    
	private void addFiles(String folderName, boolean includeFolders) throws PssInternalException
	{
		// Two passes over the folder: names containing "rsa" first, then all others, so rsa files
		// come first in the request.
		addFiles(folderName, includeFolders, "rsa", true);
		addFiles(folderName, includeFolders, "rsa", false);
	}

	private void addFiles(String folderName, boolean includeFolders, String infix, boolean include) throws PssInternalException
	{
		File[] filesArray = new File(folderName).listFiles();
		for (int fileIndex=0;fileIndex<filesArray.length;fileIndex++)
		{
		    File currentFile = filesArray[fileIndex];
		    // Directories are passed on only when includeFolders is true.
		    if ( ! currentFile.isDirectory() || includeFolders )
		    	addFile(folderName, currentFile.getName(), infix, include);
		}
	}
	
	private void addFile(String folderName, String fileName, String infix, Boolean include) throws PssInternalException
	{
		// With infix "rsa": "id_rsa.key" is kept when include is true and skipped when false;
		// "app.conf" is the reverse.
		if ( infix != null )
			if ( fileName.indexOf(infix) == -1 )
			{
				if ( include )
					return;
			} else
				if ( ! include )
					return;
		
        String fullPath = folderName + '/' + fileName;

    	Element main = new Element("file");
	    m_request.addContent(main);
    	// The name attribute holds the bare file name, not the full path.
    	main.setAttribute("name", fileName);
        if ( m_compareOnly ) {
        	// In compare mode the text is the standard output of the MD5 hash command for that
        	// file.
        	main.setText(getFileContentHashHexString(fullPath));
        }
        else {
	    	main.setText(getHexString(new EnhancedFile(fullPath).getInputStream(),fileName));
        }

        
	}

	private void addFiles(String fileName, InputStream input) throws PssInternalException
	{
    	Element main = new Element("file");
	    m_request.addContent(main);
    	main.setAttribute("name", fileName);
    	main.setText(getHexString(input,fileName));
	}

	public void setInstallMode(boolean installMode)
	{
		m_installMode = installMode;
	}
    
		public void setIgnoreErrors(boolean ignore)
		{
			m_ignoreErrors = ignore;
		}
    
	public void setTarget(DbServer dbServer) throws PssInternalException
	{
		m_serverName = dbServer.getFullName();
		m_serverPort = dbServer.getPort();
	}
	public void setEncryptionFolder(String folder)
	{
		m_encryptionFolder = folder;
	}

	public void setTarget(String serverFullName,int serverPort)
	{
		m_serverName = serverFullName;
		m_serverPort = serverPort;
	}

	public void handleServer(String targetFolderCode) throws PssInternalException
	{
		handleServer(targetFolderCode, true);
	}
	public void handleServer(String targetFolderCode, boolean securitySupported) throws PssInternalException
	{
	    
	    
	    // The operation text is replaced on each call, so the mode comes from compareOnly, not
	    // from init.
	    if ( m_compareOnly ) {
	        // we are running get/verify
	    	m_request.getChild("operation").setText("verify-settings-folder");
	    }
	    else {        
	        // we are running put-settings
	    	m_request.getChild("operation").setText("update-settings-folder");
	    	// The secured flag is sent only with update requests, never with verify requests.
	    	Element securedElm = new Element("secured");
	    	securedElm.setText(String.valueOf(securitySupported));
	    	m_request.addContent(securedElm);
	    	
	    }
	    sendRequestToServer(targetFolderCode);
	}
	private void sendRequestToServer(String targetFolderCode) throws PssInternalException
	{
		// Folder code for the server side, e.g. PASSWORDS_TARGET_FOLDER_CODE "passwords".
		m_request.setAttribute("target-folder", targetFolderCode);
		String result;
		try
		{
		    // Uses the name and port from setTarget, which must be called first.
		    ClientRequestor requestor =  new ClientRequestor("in-crypt-update",m_serverName,m_serverPort);
		    requestor.setInstallKeyMode(m_installMode);
		    requestor.setEncryptionFolder(m_encryptionFolder);
		    ClientData data = new ClientData(new Document(m_request));
		    requestor.setTimeout(120000);
		    data = requestor.sendAndReceive(data);
		    InputStream ret = data.getReturnedInputStream();
		    // The whole answer is loaded as text so it can be parsed and also quoted in error
		    // messages.
		    result = new EnhancedInputStream(ret).loadToString();
		}
		catch (Exception e)
		{
			if(m_ignoreErrors)
			{
				// With ignoreErrors set, a send failure returns without checking any result.
				return;
			}
			throw new InfraException(e,"error sending request to server (" + m_serverName + ")");
		}
		checkUpdateResult(result);
	}
	private String getHexString(InputStream in, String fileName) throws PssInternalException
	{
		try
		{
	        // The whole stream is buffered in memory before it is converted.
	        byte[] buffer = new EnhancedInputStream(in).loadToBuffer();
			return EnhancedString.fromHexBytes(buffer);
		}
		catch (Exception e)
		{
			throw new InfraException(e,"error reading file content (" + fileName + ") ");
		}
        
	}
	
	
	
	private String getFileContentHashHexString(String fileName) throws PssInternalException {
	    
	    try {
	    	TomCryptCommandMd5Hash tc = new TomCryptCommandMd5Hash(fileName);
	    	tc.makeHash();
	    	return tc.getStdout();	
	    }
	    catch (Exception e) {
			throw new InfraException(e,"error reading file content (" + fileName + ") ");
		}
		
	}
	
	
	private void checkUpdateResult(String result) throws PssInternalException
	{
		Document doc;
		try
		{
			// The answer is checked in two stages: text that is not XML and errors reported in the
			// XML are wrapped in separate exceptions, and both include the raw answer.
			doc = XmlBuilder.loadString(result).getDocument();
		}
		catch (Exception e)
		{
			throw new InfraException(e,"cannot analyze update result from server " + m_serverName + "(" + result + ")");
		}
        try
        {
            XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        }
        catch (Exception e)
        {
			throw new InfraException(e,"error returned from update on server " + m_serverName + " (" + result + ")");
        }
	}
	
}
