package com.sydalia.j2ee.focalpoint.settings;

import static org.junit.Assert.assertEquals;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The J2EE settings' instrument status of the site's shop-cluster, read from its registry files
 * InstrumenterConfigList and measurements as je-comm-agent's JE-SETTINGS requests read them, and its
 * production state switched off and read back.
 */
public class InstrumentStatusSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Element request(String entity, String predicates) throws Exception {
		return new SAXBuilder().build(new StringReader("<request id=\"1\"><referral><sphere>JE-SETTINGS</sphere><entity>" + entity
				+ "</entity><method>VALUE</method></referral><parameters><context><navigation>"
				+ "<predicate key=\"CLUSTER_NAME\"><value>shop-cluster</value></predicate>" + predicates
				+ "</navigation></context></parameters></request>")).detachRootElement();
	}

	@Test
	public void theClusterStatusComesFromItsRegistryFiles() throws Exception {
		CliSiteFixture site = new CliSiteFixture(tmp.newFolder("site"));
		try {
			SettingsDataManager manager = new SettingsDataManager();
			Element row = manager.processRequest(request("INSTRUMENT_STATUS", "")).getChild("row");
			assertEquals("true", row.getChildText("IS_PRODUCTION"));
			assertEquals("true", row.getChildText("IS_COLLECT_STATISTICS"));
			assertEquals("true", row.getChildText("IS_MONITOR_EXCEPTIONS"));
			assertEquals("false", row.getChildText("IS_MONITOR_LEAKS"));

			row = manager.processRequest(request("SET_PRODUCTION_STATUS",
					"<predicate key=\"IS_PRODUCTION\"><value>false</value></predicate>")).getChild("row");
			assertEquals("false", row.getChildText("IS_PRODUCTION"));
			assertEquals("false", manager.processRequest(request("INSTRUMENT_STATUS", "")).getChild("row").getChildText("IS_PRODUCTION"));
		} finally {
			site.close();
		}
	}
}
