/*
 * Encrypts each file of the local crypt folder for one server and packs the results as hex into a
 * crypt element for that server's setup file. A password is first ensured: the one given, else the
 * one stored encrypted in the registry, else a random eight-character alphanumeric key. It is then
 * written back, encrypted, to the registry. Each file is encrypted into the server's crypt folder
 * with an _encrypted suffix and read back as hex.
 */
package com.sydalia.infra.security.core;

import com.sydalia.infra.security.SecurityConsts;
import com.sydalia.infra.security.SecurityLogger;
import com.sydalia.infra.security.core.tomcrypt.TomCryptCommandBlowfishEncryptFile;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.SecureRandom;

import org.jdom.Element;

public class ServerCryptFileEncryption
{
	public static final String CRYPT = "crypt";
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private String m_clearPassword;
	private I3fpSecurityPath m_serverFiles;
	private String m_serverAlias;
	
	public ServerCryptFileEncryption(String serverAlias, String clearPassword)
	{
		m_clearPassword = clearPassword;
		m_serverAlias = serverAlias;
		m_serverFiles	= new I3fpSecurityPath(m_serverAlias);
	}

	public Element produceCryptParametersToSetupFile() throws PssInternalException
	{
		produceKeyFileIfNotExists();
		
		File[] files = new File(SecurityConsts.CRYPT_PATH).listFiles();
		Element crypt = new Element(CRYPT);
		for (int i = 0; i < files.length; i++)
		{
			// Subdirectories and file names containing a space are skipped. Each kept file yields
			// one file element named after the original file, holding its encrypted bytes as hex.
			if ( (!files[i].isDirectory()) && (files[i].getName().contains(" ")==false) )
			{
				// Encryption must come before reading the hex, because getEncryptedPrivateHex
				// reads the _encrypted file that this call writes.
				encryptFile(files[i]);
				Element fileElement = new Element("file").setAttribute("name", files[i].getName());
				crypt.addContent(fileElement.setText(getEncryptedPrivateHex(files[i].getName())));
			}
		}
		
		return crypt;
	}

	private void encryptFile(File file) throws PssInternalException
	{
		SecurityLogger.getLogger().fine("Encrypt private file for server:"+m_serverAlias);
		
		String encryptedFile;
		encryptedFile = m_serverFiles.getServersCryptFolder()+"/"+file.getName()+"_encrypted";
		
		EnhancedFile efile = new EnhancedFile(encryptedFile);
		// Parent folders are created first so the encrypted file can be written into a server
		// crypt folder that does not exist yet.
		efile.createFoldersForFile();
		TomCryptCommandBlowfishEncryptFile blowfish = new TomCryptCommandBlowfishEncryptFile(file.getPath(),encryptedFile,m_clearPassword);
		blowfish.encrypt();
	}
	
	private String getEncryptedPrivateHex(String fileName) throws PssInternalException
	{
		String hexFileName;
		hexFileName = m_serverFiles.getServersCryptFolder()+"/"+fileName+"_encrypted";
		return loadFileToHex(hexFileName);
	}
	
	private String loadFileToHex(String fileName) throws PssInternalException
	{
		byte[] buffer;

		try
		{
			FileInputStream in = new FileInputStream(fileName);
			EnhancedInputStream input = new EnhancedInputStream(in);
			buffer = input.loadToBuffer();
			return EnhancedString.fromHexBytes(buffer);

		}
		catch(IOException ioe)
		{
			throw new InfraException(ioe,"Failed to load file " + fileName);
		}
	}
	
	private void produceKeyFileIfNotExists() throws PssInternalException
	{
		if (m_clearPassword == null)
		{
			try
			{
				String key = QuickRegistry.getValue(m_serverFiles.getPasswordRegistryPath());
				if (key!=null)
				{				
					m_clearPassword = new I3Encrypt().decrypt(key);
				}
				else
				{
					m_clearPassword = randomizeKey();
				}
				
			}
			catch (PssInternalException pie)
			{
				m_clearPassword = randomizeKey();					
			}				
		}
	
		// The password is stored again even when it came from the registry. After every call the
		// registry holds it encrypted, and the server node directory is created before the value
		// is set.
		String encryptedPassword = new I3Encrypt().encrypt(m_clearPassword);
			
		QuickRegistry.createDir(m_serverFiles.getServerRegistryPath());
		QuickRegistry.setValue(m_serverFiles.getPasswordRegistryPath(), encryptedPassword);
	}
	
	private String randomizeKey()
	{
		int number;
		char[] key = new char[8];
			
		int i=0;
		while (i< 8)
		{
			// generate number between 1 to 127 (ascii)
			number = 1 + RANDOM.nextInt(127);
			if (StringUtil.isAlphaNumeric(number)) 
			{
				key[i] = (char)number;
				i++;
			}
		}
		return new String(key);
	}

}
