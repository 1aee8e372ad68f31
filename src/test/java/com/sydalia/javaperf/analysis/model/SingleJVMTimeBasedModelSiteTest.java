package com.sydalia.javaperf.analysis.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.javaperf.security.PermissionCacheFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JVM permission check of the time based screens on a fresh site with db/tp_sample.sql.
 */
public class SingleJVMTimeBasedModelSiteTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anArchiveFolderShowsNoJvmTheUserMayNotAccess() throws Exception
	{
		CliSiteFixture site = new CliSiteFixture(tmp.newFolder("site"), true);
		try
		{
			System.setProperty("indepth.j2ee.home", new File(site.site, "products/j2ee").getPath());
			System.setProperty("I3_ROOT_FOLDER", site.site.getPath());
			for (String command : CliSiteFixture.read(new File("db/tp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					site.update(command);
			// a user the framework does not know: no JVM is accessible to it
			PermissionCacheFactory.createPermissionCache("nobody", "nobody");
			SingleJVMTimeBasedModel model = new SingleJVMTimeBasedModel();
			model.process(null, null, null, "localhost", "shop-jvm2", "old", null, 0, -1, -1, "nobody");
			assertNull(model.getJvmId());
			assertFalse(model.getJvmIds().hasNext());
		}
		finally
		{
			site.close();
		}
	}
}
