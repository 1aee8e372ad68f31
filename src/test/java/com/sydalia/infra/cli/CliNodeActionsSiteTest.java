package com.sydalia.infra.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.SiteConfigParms;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command line actions on this node, inside the framework server's JVM on a fresh site (the site
 * copied, its databases in process): move-focal on this node's proxy, the SDK plug-in and plug-out
 * of the example package, the join of the sample's standalone web instance to a cluster,
 * rename-server on this server. Their files relative to the working folder (the node's proxy id,
 * the distribution, the unzip utility, the SDK folder) are laid out there as on the site.
 */
public class CliNodeActionsSiteTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static CliSiteFixture m_site;

	@BeforeClass
	public static void site() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		new File(m_site.site, "infra/listener/alias").mkdirs(); // as bash site.sh setup lays it out
		FileUtils.copyDirectory(new File("site/infra/proxy"), new File("infra/proxy"));
	}

	@AfterClass
	public static void close() throws Exception
	{
		FileUtils.deleteDirectory(new File("distribution"));
		m_site.close();
	}

	@Test
	public void moveFocalFindsThisNodesProxyAndRefusesAnUnknownServer() throws Exception
	{
		try
		{
			m_site.cli("-action", "move-focal", "-product", "PW", "-old-server", "localhost", "-new-server", "nosuch");
			fail("the focal point moved to an unknown server");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("17595"));
		}
	}

	@Test
	public void renameServerRenamesThisServerAndRefusesTheHsqlWarehouse() throws Exception
	{
		// this server named apart from the framework's address, its hash as the framework server's first start makes it
		File i3fp = new File(m_site.site, "infra/listener/etc/i3fp.xml");
		String before = CliSiteFixture.read(i3fp);
		CliSiteFixture.write(i3fp, before.replace("<hash>0", "<hash>" + new SiteConfiguration().getHexHash("localhost", 19901))
				.replace("<local-machine>localhost", "<local-machine>node1"));
		for (String bin : new String[] { "infra/bin", "products/i3fp/bin" }) // the control scripts that stop this server
		{
			FileUtils.copyDirectory(new File("site", bin), new File(bin));
			new File(bin, "ps_control.sh").setExecutable(true);
		}
		SiteConfigParms.clearCache();
		String renamed;
		try
		{
			m_site.cli("-action", "rename-server", "-proxy-alias", "localhost", "-old-name", "node1", "-new-name", "n");
			fail("this server renamed on an HSQLDB warehouse");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("17569"));
		}
		finally
		{
			CommunicationForI3FP.inMain = false; // the command leaves it set on its error
			renamed = CliSiteFixture.read(i3fp);
			CliSiteFixture.write(i3fp, before);
			SiteConfigParms.clearCache();
		}
		assertTrue(renamed, renamed.contains("<local-machine>n</local-machine>"));
	}

	@Test
	public void sdkPlugInAddsTheTechnologyAndPlugOutRemovesIt() throws Exception
	{
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip))
		{
			for (String name : new String[] { "etd.xml", "titles-en.xml" })
			{
				out.putNextEntry(new ZipEntry(name));
				out.write(FileUtils.readFileToByteArray(new File("examples/sdk-plugin", name)));
			}
		}
		FileUtils.writeByteArrayToFile(new File("distribution/sdkdemo.zip"), zip.toByteArray());
		FileUtils.copyDirectory(new File("site/infra/utils"), new File("infra/utils"));
		new File("infra/utils/unzip").setExecutable(true);
		new File("products/i3fp/sdk").mkdirs();

		assertTrue(m_site.cli("-action", "in-sdk-plug-in", "-sdk-apptier-name", "Demo", "-sdk-installation-package", "sdkdemo.zip")
				.contains("<id>XD</id>"));
		assertEquals("F", m_site.pmdb("SELECT INTE_DELETED FROM PS_INTE_TECHNOLOGY WHERE INTE_CODE = 'XD'"));
		m_site.cli("-action", "in-sdk-plug-out", "-technology", "XD");
		assertEquals("T", m_site.pmdb("SELECT INTE_DELETED FROM PS_INTE_TECHNOLOGY WHERE INTE_CODE = 'XD'"));
	}

	@Test
	public void joinLoadsTheStandaloneWebInstanceUpToTheWarehouseCheck() throws Exception
	{
		// shop-web as db/tp_sample.sql has it, with its registry of the site; the updates' distribution folder and the web
		// server types, which the join reads relative to the working folder
		new File("distribution").mkdirs();
		String types = "products/i3fp/registry/products/indepth-web/collector_install.xml";
		FileUtils.copyFile(new File(m_site.site, types), new File(types));
		m_site.update("INSERT INTO PS_INCL_CLUSTER (INCL_ID, INCL_INPX_ID, INCL_NAME, INCL_PHYSICAL_NAME, INCL_TYPE, INCL_INTE_CODE) VALUES (203, 0, 'shop-web', 'shop-web', 'SA', 'WW')");
		m_site.update("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED, INCE_CRITICALITY, INCE_INCL_ID) "
				+ "VALUES (203, 203, 0, 'shop-web', 'WW', 2000, 'T', 'T', 20, 203)");
		try
		{
			m_site.cli("-action", "join-instances-to-cluster", "-instances-ids", "203", "-cluster-name", "c");
			fail("the join passed the HSQLDB warehouse");
		}
		catch (Exception e)
		{
			// the web instance's parameters loaded, the warehouse's type is refused
			assertTrue(e.getMessage(), e.getMessage().contains("(web-ports,ip=ALL,port=7070,ssl=false)") && e.getCause().getMessage().contains("17569"));
		}
		assertTrue(CliSiteFixture.read(new File("products/i3fp/cluster/WW_c_ids.xml")).contains("id=\"203\" name=\"shop-web\""));
	}
}
