package com.sydalia.infra.cli.drivers.encrypt;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * encrypt and encrypt-update through the command line, on a copy of the site.
 */
public class EncryptCliTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void aPasswordIsEncryptedAndAnUnknownSchemeIsRefused() throws Exception
	{
		String printed = m_site.cli("-action", "encrypt", "-password", "secret");
		String encrypted = printed.substring(printed.indexOf("is:") + 3).trim().split("\\s")[0];
		assertEquals("secret", new I3Encrypt().decrypt(encrypted));

		try
		{
			m_site.cli("-action", "encrypt-update", "-type", "rot13");
			fail();
		}
		catch (PssInternalException e)
		{
			assertEquals(17569, e.getErrorNumber());
		}
	}
}
