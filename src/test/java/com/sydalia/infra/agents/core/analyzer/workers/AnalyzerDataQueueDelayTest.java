package com.sydalia.infra.agents.core.analyzer.workers;

import static org.junit.Assert.assertFalse;

import com.sydalia.infra.agents.core.agent.AgentVirtual;
import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.sts.core.StsRegistrySettings;
import com.sydalia.infra.sts.core.collector.DataQueueFactory;
import com.sydalia.infra.sts.core.collector.StsDelay;
import com.sydalia.infra.sts.core.collector.StsQueueType;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The queue delay check of the framework's agent on a copy of the site with the Shop environment of
 * db/tp_sample.sql, whose two JVMs are local instances; a late unit counts as a delay here.
 */
public class AnalyzerDataQueueDelayTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		for (String command : CliSiteFixture.read(new File("db/tp_sample.sql")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
			if (command.trim().length() > 0)
				m_site.update(command.replace("INSM_NAME = 'localhost'", "INSM_ID = 2000"));
		File settings = new File(m_site.site, "products/i3fp/registry/products/infrastructure/sts/settings.xml");
		CliSiteFixture.write(settings, CliSiteFixture.read(settings).replace("<general-threshold-delay>600000<", "<general-threshold-delay>0<"));
		StsRegistrySettings.refresh();
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void localInstancesBelowTheirThresholdRaiseNoServerDelay() throws Exception
	{
		// six late time slices for each JVM: twelve in all, over the server's ten, under each
		// instance's ten
		StsDelay delay = DataQueueFactory.getDataQueue(StsQueueType.GENERAL).getStsDelay();
		long now = I3Time.getTime();
		for (int instance : new int[] { 201, 202 })
			for (int slice = 2; slice < 8; slice++)
				delay.calculateUnitDelay(now - slice * 60000L, instance);

		AgentVirtual agent = new AgentVirtual(new XmlBuilder(new ByteArrayInputStream(("<agent><SERVER_NAME>localhost</SERVER_NAME><SERVER_ID>2000</SERVER_ID><PRODUCT_CODE>IN</PRODUCT_CODE>"
				+ "<INSTALLATION_CODE>FP</INSTALLATION_CODE><INSTANCE_NAME></INSTANCE_NAME><AGENT_KEY>IN_FP</AGENT_KEY><PROXY_ID>0</PROXY_ID>"
				+ "<INSTALLATION_ID>2001</INSTALLATION_ID></agent>").getBytes(StandardCharsets.UTF_8))).getRoot());
		AnalyzerDataQueueDelay analyzer = new AnalyzerDataQueueDelay();
		analyzer.initialize(agent, null, true);
		analyzer.analyzeOnLocalMachine();

		assertFalse(analyzer.getMessages().toString(), analyzer.getMessages().containCode(11777));
	}
}
