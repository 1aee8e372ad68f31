package com.sydalia.javaperf.ui.ixp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The look-ups of the monitoring configuration screen (in_je_predefined_queries.xml through the
 * framework's retriever) on a fresh site with db/tp_sample.sql: the JVM's cluster, whose registry
 * node holds the configuration, its name and id, and the cluster's configuration written back.
 */
public class InstrumentationUIUtilitySiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theSampleJvmsFindTheirClusterAndItsConfiguration() throws Exception
	{
		CliSiteFixture site = new CliSiteFixture(tmp.newFolder("site"), true);
		try
		{
			System.setProperty("indepth.j2ee.home", new File(site.site, "products/j2ee").getPath());
			for (String command : CliSiteFixture.read(new File("db/tp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					site.update(command);
			String custom = InstrumentationUIUtility.getRegistryNodePath("localhost", "shop-jvm1", "Custom");
			assertEquals("/registry/clusters/j2ee/shop-cluster/Custom", custom);
			assertNotNull(QuickRegistry.getTree(custom).getChild("instrumenter-config"));
			assertEquals("shop-jvm2", InstrumentationUIUtility.getInstanceNameById("shop-jvm2"));
			String id = InstrumentationUIUtility.getInstanceIdByName("shop-jvm2", "localhost");
			assertEquals("202", id);
			// the cluster's JVMs are then told, through collectors that this site does not run
			InstrumentationUIUtility.updateIXPChanges("localhost", id, new StringBuffer("<instrumenter-config/>"));
			assertNotNull(QuickRegistry.getTree("/registry/clusters/j2ee/shop-cluster/ixp"));
		}
		finally
		{
			site.close();
		}
	}
}
