package com.sydalia.infra.renamemove.core.registry;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The registry settings kept across a server rename, written back through the framework's
 * registry of a copy of the site.
 */
public class RegistrySettingsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception {
		m_site = new CliSiteFixture(tmp.newFolder("site"));
	}

	@After
	public void tearDown() throws Exception {
		m_site.close();
	}

	@Test
	public void twoInstancesOfOneCollectorEachGetTheirOwnSettingsBack() throws Exception {
		String template = "<template>/registry/products/infrastructure/rename-test/%instance%</template>";
		RegistrySettings settings = new RegistrySettings(XmlBuilder.loadString("<registry>"
				+ "<data>" + template + "<data><orcl><retention>7</retention></orcl></data><product>OR</product><installation>ORCOL</installation></data>"
				+ "<data>" + template + "<data><prod><retention>30</retention></prod></data><product>OR</product><installation>ORCOL</installation></data>"
				+ "</registry>").getRoot());
		RegisteredProducts products = RegisteredProducts.getInstance();
		QuickRegistry.createDir("/registry/products/infrastructure/rename-test");

		settings.saveToRegistry("newhost", "orcl", null, products.produceProduct("OR"), products.produceInstallationDynamic("ORCOL"), "newhost");
		settings.saveToRegistry("newhost", "prod", null, products.produceProduct("OR"), products.produceInstallationDynamic("ORCOL"), "newhost");

		assertEquals("7", QuickRegistry.getValue("/registry/products/infrastructure/rename-test/orcl/retention"));
		assertEquals("30", QuickRegistry.getValue("/registry/products/infrastructure/rename-test/prod/retention"));
	}
}
