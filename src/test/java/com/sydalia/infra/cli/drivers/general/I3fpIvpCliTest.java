package com.sydalia.infra.cli.drivers.general;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * i3fp-ivp through the command line on a copy of the site holding the samples' instances
 * (db/pw_sample.sql, db/tp_sample.sql, db/is_sample.sql): each is connected to an installation.
 */
public class I3fpIvpCliTest
{
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void theSamplesInstancesPassTheDatabaseIntegrityCheck() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		for (String sample : new String[] { "db/pw_sample.sql", "db/tp_sample.sql", "db/is_sample.sql" })
			for (String command : CliSiteFixture.read(new File(sample)).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				// this node's server the fixture has put in already
				if (command.trim().length() > 0 && !command.trim().startsWith("INSERT INTO MN_INSM"))
					m_site.update(command);

		assertEquals("CLI starting.\nCLI done.", m_site.cli("-action", "i3fp-ivp").trim());
	}
}
