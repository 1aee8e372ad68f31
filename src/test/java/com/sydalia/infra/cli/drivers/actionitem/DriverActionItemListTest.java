package com.sydalia.infra.cli.drivers.actionitem;

import static org.junit.Assert.assertTrue;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * action-item-list on a copy of the site: two pending items of the framework's installation, the
 * second depending on the first.
 */
public class DriverActionItemListTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		m_site.update("INSERT INTO PS_INAI_ACTION_ITEM (INAI_ID, INAI_INLL_ID, INAI_COMPLETED, INAI_ORIGIN, INAI_RESOURCE, INAI_PARAMETERS, "
				+ "INAI_CREATE_TIME, INAI_UPDATE_TIME) VALUES (3001, 2001, 'F', 'INSTALL', 11777, ':|;SEPSEP', CURRENT_TIMESTAMP(0), CURRENT_TIMESTAMP(0)), "
				+ "(3002, 2001, 'F', 'INSTALL', 11778, ':|;SEPSEP', CURRENT_TIMESTAMP(0), CURRENT_TIMESTAMP(0))");
		m_site.update("INSERT INTO PS_INSD_SPECIFIC_DEPENDENCY (INSD_FIRST_ID, INSD_SECOND_ID) VALUES (3001, 3002)");
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void anItemListedByIdComesWithTheItemItDependsOn() throws Exception
	{
		File listed = new File(tmp.getRoot(), "action_items.xml");
		m_site.cli("-action", "action-item-list", "-id", "3002", "-output-file", listed.getPath());

		String list = CliSiteFixture.read(listed);
		assertTrue(list, list.contains("<ID>3002</ID>"));
		assertTrue(list, list.contains("<ID>3001</ID>"));
	}
}
