package com.sydalia.insight.jfrd;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A data retrieval request for the site's OS server statistics query, run by the focal point's
 * request class as its command line runs it, over a copy of the site whose warehouse is an
 * in-process database (db/pw.sql) holding two minutes of a server's statistics.
 */
public class JfrdSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection pw;
	private String rootFolder;
	private boolean inI3FP;

	@Before
	public void copySite() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-jfrd-pw");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		pw = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-jfrd-pw;user=SA", new Properties());
		String sql = new String(Files.readAllBytes(new File("db/pw.sql").toPath()), StandardCharsets.UTF_8);
		try (Statement statement = pw.createStatement()) {
			for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
				if (command.trim().length() > 0)
					statement.execute(command);
			String columns = "INSERT INTO PW_OSSS_SRV_STATISTICS_S (OSSS_TIMESTAMP, OSSS_PWII_INSTANCE_ID, OSSS_NUM_CPUS, "
					+ "OSSS_TOT_PHY_MEM, OSSS_USER_CPU_SUM, OSSS_SYS_CPU_SUM, OSSS_PHY_MEM_SUM, OSSS_LOAD_SUM, OSSS_SWITCH_SUM, "
					+ "OSSS_MINUTES_COUNT_SUM) VALUES ";
			statement.execute(columns + "(TIMESTAMP '2026-12-12 17:00:00', 3002, 8, 24064, 40, 8, 4000, 1.5, 40000, 1)");
			statement.execute(columns + "(TIMESTAMP '2026-12-12 17:01:00', 3002, 8, 24064, 20, 4, 5000, 2.5, 60000, 1)");
		}
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		ConnectionManager.getInstance().forceRelease();
	}

	@After
	public void restore() throws Exception {
		ConnectionManager.getInstance().forceRelease();
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
		try (Statement statement = pw.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	@Test
	public void theServerStatisticsRequestAnswersFiguresOfTheStoredSlices() throws Exception {
		File request = tmp.newFile("request.xml");
		Files.write(request.toPath(), ("<root><request id=\"1\"><predefined-request name=\"IS-os-server-statistics\"><bind-variables>"
				+ "<bind-variable num=\"1\" type=\"integer\">3002</bind-variable></bind-variables></predefined-request></request></root>")
				.getBytes(StandardCharsets.UTF_8));
		PrintStream out = System.out;
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(answer, true, "UTF-8"));
		try {
			JfrdMain.main(new String[] {"-file", request.getPath(), "-dbtype", "hsql", "-debug", "0"});
		}
		finally {
			System.setOut(out);
		}

		String text = answer.toString("UTF-8");
		Element row = new SAXBuilder().build(new StringReader(text.substring(text.indexOf("<rowsets")))).getRootElement()
				.getChild("rowset").getChild("row");
		assertEquals("2", row.getChildText("SLICES"));
		assertEquals(72, Double.parseDouble(row.getChildText("CPU_SECONDS")), 0);
		// 72 CPU seconds in 2 minutes of 8 CPUs
		assertEquals(7.5, Double.parseDouble(row.getChildText("CPU_PERCENT")), 0);
		assertEquals(2, Double.parseDouble(row.getChildText("AVG_LOAD")), 0);
		assertEquals(5000, Double.parseDouble(row.getChildText("MAX_MEMORY_USED")), 0);
	}
}
