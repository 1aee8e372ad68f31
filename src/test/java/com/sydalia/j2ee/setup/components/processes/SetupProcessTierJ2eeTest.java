package com.sydalia.j2ee.setup.components.processes;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.j2ee.setup.components.entries.je.EntryJ2eeWeblogicStartedByNodeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Collection entries of the local J2EE tier setup process, on a copy of the site whose databases
 * run in process.
 */
public class SetupProcessTierJ2eeTest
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
	public void nodeManagerQuestionIsCollectedOnce() throws Exception
	{
		CollectionEntries entries = new SetupProcessTierJ2ee().getCollectionEntries();

		assertEquals(1, entries.getAllEntriesByClass(EntryJ2eeWeblogicStartedByNodeManager.class).size());
	}
}
