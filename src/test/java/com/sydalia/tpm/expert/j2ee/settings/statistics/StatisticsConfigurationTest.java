package com.sydalia.tpm.expert.j2ee.settings.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsConfigurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storedPasswordIsMaskedInTheJvmProperties() throws Exception {
		CliSiteFixture site = new CliSiteFixture(tmp.newFolder("site"));
		try {
			CliSiteFixture.write(new File(site.site, "products/i3fp/registry/clusters/j2ee/shop-cluster/measurements/measurements.xml"),
					"<measurements><collector><parameter><name>passwordRequired</name><value>true</value></parameter>"
					+ "<parameter><name>password</name><value>secret</value></parameter></collector></measurements>");
			Element request = new SAXBuilder().build(new StringReader("<request id=\"1\"><referral><method>get-jvm-properties</method></referral>"
					+ "<parameters><context><navigation><predicate key=\"CLUSTER_NAME\"><value>shop-cluster</value></predicate>"
					+ "</navigation></context></parameters></request>")).detachRootElement();
			Element response = StatisticsConfiguration.getInstance().processRequest(request);
			String password = null;
			for (Object row : response.getChildren("row"))
				if ("password".equals(((Element) row).getChildText("PROPERTY_NAME")))
					password = ((Element) row).getChildText("PROPERTY_VALUE");
			assertEquals(StatisticsConfiguration.PW, password);
			assertFalse(new XMLOutputter().outputString(response).contains("secret"));
		} finally {
			site.close();
		}
	}
}
