package com.sydalia.infra.security.core.tomcrypt;

import com.sydalia.infra.security.SecurityLogger;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.File;

/**
 * Encrypts a file with Blowfish through the framework's TomCrypt tool (infra/bin/psin_tomcrypt_test),
 * so that the native side can decrypt it with the same password. The arguments follow the tool's
 * "-action &lt;action&gt; -crypt &lt;cipher&gt;" form.
 */
public class TomCryptCommandBlowfishEncryptFile
{
	public static final String TOOL = "." + File.separator + "infra" + File.separator + "bin" + File.separator + "psin_tomcrypt_test";

	private String m_clearFile;
	private String m_encryptedFile;
	private String m_clearPassword;

	public TomCryptCommandBlowfishEncryptFile(String clearFile, String encryptedFile, String clearPassword)
	{
		m_clearFile = clearFile;
		m_encryptedFile = encryptedFile;
		m_clearPassword = clearPassword;
	}

	/**
	 * Runs the tool and waits for it; fails when the encrypted file was not written.
	 */
	public void encrypt() throws PssInternalException
	{
		new EnhancedFile(m_encryptedFile).delete();
		Command command = new Command(new String[] { TOOL, "-action", "encrypt", "-crypt", "blowfish",
			"-infile", m_clearFile, "-outfile", m_encryptedFile, "-password", m_clearPassword });
		command.run();
		String output = command.getAllResult();
		if (!new EnhancedFile(m_encryptedFile).exists())
		{
			throw new InfraException(null, "blowfish encryption of " + m_clearFile + " failed: " + output);
		}
		SecurityLogger.getLogger().finer("blowfish encrypted " + m_clearFile + " into " + m_encryptedFile);
	}
}
