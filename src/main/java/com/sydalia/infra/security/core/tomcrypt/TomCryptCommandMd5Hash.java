package com.sydalia.infra.security.core.tomcrypt;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The MD5 hash of a file's content, as hex text (the output of the TomCrypt md5 hash).
 */
public class TomCryptCommandMd5Hash
{
	private String m_fileName;
	private String m_hash;

	public TomCryptCommandMd5Hash(String fileName)
	{
		m_fileName = fileName;
	}

	public void makeHash() throws PssInternalException
	{
		try (InputStream in = new FileInputStream(m_fileName))
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, read);
			}
			m_hash = EnhancedString.fromHexBytes(digest.digest());
		}
		catch (Exception e)
		{
			throw new InfraException(e, "failed hashing file " + m_fileName);
		}
	}

	/**
	 * The hash made by makeHash.
	 */
	public String getStdout()
	{
		return m_hash;
	}
}
