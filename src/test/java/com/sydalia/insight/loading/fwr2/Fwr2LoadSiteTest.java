package com.sydalia.insight.loading.fwr2;

import static org.junit.Assert.*;

import com.sydalia.api.pwdataload.DataLoadHandler;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.hsqldb.server.Server;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An OS agent data file in the focal point's FWR2 input folder, with its signature, is turned by the
 * loader's file task (the site's loader dictionary) into a load file, which the focal point's data
 * load service (is-data-load, as the warehouse asks it for the technology and server) loads into the
 * server statistics table. The focal point's classes read their folders from the working folder, so
 * they run in their own JVM in a copy of the site, over a database server holding db/pmdb.sql and db/pw.sql.
 */
public class Fwr2LoadSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The loader's steps in the focal point's JVM: its file task, then the data load service's request. */
	public static void main(String[] args) throws Exception {
		CommunicationRootFolder.setRootFolder(new File("").getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		FPConf.initialize(PsiConstants.API_RETRIEVER_CONFIG_PATH);
		Fwr2Singletons.reloadSingletons(false);
		new Fwr2FileTask(new File(args[0])).run();
		final Document request = new SAXBuilder().build(new StringReader("<queries><sql-query><meta-data><job-group>"
				+ "<process-id>1</process-id><job-group-id>1</job-group-id></job-group></meta-data><where>"
				+ "<predicate><first-arg arg-type='column'><column name='TECHNOLOGY'/></first-arg><second-arg arg-type='value'><data>OS</data></second-arg></predicate>"
				+ "<predicate><first-arg arg-type='column'><column name='SERVER'/></first-arg><second-arg arg-type='value'><data>localhost</data></second-arg></predicate>"
				+ "</where></sql-query></queries>"));
		final ByteArrayOutputStream answer = new ByteArrayOutputStream();
		new DataLoadHandler().serverClassFunction(new ServerClassDataInterface() {
			public String getServiceId() { return "is-data-load"; }
			public Document getXml() { return request; }
			public InputStream getInputStream() { return null; }
			public void putXml(Document doc) { }
			public OutputStream getOutputStream() { return answer; }
			public String getVersion() { return "1"; }
		});
		System.out.println(answer.toString("UTF-8"));
		System.exit(0);
	}

	@Test
	public void anOsDataFileInTheLoaderFolderIsLoadedIntoTheServerStatisticsTable() throws Exception {
		String port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = Integer.toString(socket.getLocalPort());
		}
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		for (String folder : new String[] {"logs", "products/insight/FocalPoint/data_files/fwr", "products/insight/FocalPoint/data_files/load",
				"products/insight/FocalPoint/data_files/inLoad", "products/insight/FocalPoint/data_files/error"})
			new File(site, folder).mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		Files.write(pools.toPath(), new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("19002", port).getBytes(StandardCharsets.UTF_8));
		// the site of the framework server after its first start, which writes this file
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));

		Server database = new Server();
		database.setLogWriter(null);
		database.setSilent(true);
		database.setPort(Integer.parseInt(port));
		database.setDatabaseName(0, "pmdb");
		database.setDatabasePath(0, "mem:is-fwr2-load");
		database.start();
		try (Connection pmdb = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + port + "/pmdb", "SA", "");
				Statement statement = pmdb.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"})
				for (String command : new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8)
						.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			// this machine's OS instance, in the framework's tables and in the warehouse's
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_NAME) VALUES (3001, 'localhost')");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) VALUES (3002, 'localhost', 'OS', 3001)");
			statement.execute("INSERT INTO PW_PWII_INSTANCE_ID (PWII_ID, PWII_INSTANCE_ID, PWII_TECHNOLOGY, PWII_SERVER, PWII_INSTANCE_NAME)"
					+ " VALUES (3002, 3002, 'OS', 'localhost', 'localhost')");

			// the agent's file: OS_<type>_<server>_..., one record a minute under the dictionary's tags
			File fwr = new File(site, "products/insight/FocalPoint/data_files/fwr");
			Files.write(new File(fwr, "OS_S_localhost_1.xml").toPath(), ("<rowset savvy=\"OS\" type=\"S_ACTION\" instance=\"localhost\" server=\"localhost\">"
					+ "<row><TS>2026-12-12 17:00:00</TS><NCPU>8</NCPU><TPHYMEM>24064</TPHYMEM><TVIRMEM>0</TVIRMEM><USRCPU>40</USRCPU><SYSCPU>8</SYSCPU>"
					+ "<WAITCPU>0</WAITCPU><OTHCPU>0</OTHCPU><IO>0</IO><PHYMEM>4000</PHYMEM><VIRMEM>0</VIRMEM><PAGING>3</PAGING><LOAD>1.5</LOAD>"
					+ "<PROC>160</PROC><PROCSTART>40</PROCSTART><SWITCH>40000</SWITCH><MINUTES>1</MINUTES></row></rowset>").getBytes(StandardCharsets.UTF_8));
			File xok = new File(fwr, "OS_S_localhost_1.xok");
			xok.createNewFile();

			Process focal = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dlogging.uselocal=true",
					"-cp", System.getProperty("java.class.path"), Fwr2LoadSiteTest.class.getName(), xok.getPath())
					.directory(site).redirectErrorStream(true).redirectOutput(new File(site, "logs/fwr2-load.run")).start();
			assertEquals(new String(Files.readAllBytes(new File(site, "logs/fwr2-load.run").toPath()), StandardCharsets.UTF_8), 0, focal.waitFor());

			try (ResultSet rows = statement.executeQuery("SELECT OSSS_PWII_INSTANCE_ID, OSSS_TIMESTAMP, OSSS_NUM_CPUS, OSSS_USER_CPU_SUM, "
					+ "OSSS_LOAD_SUM, OSSS_SWITCH_SUM FROM PW_OSSS_SRV_STATISTICS_S")) {
				assertTrue(new String(Files.readAllBytes(new File(site, "logs/fwr2-load.run").toPath()), StandardCharsets.UTF_8), rows.next());
				assertEquals(3002, rows.getInt(1));
				assertEquals("2026-12-12 17:00:00.0", rows.getTimestamp(2).toString());
				assertEquals(8, rows.getDouble(3), 0);
				assertEquals(40, rows.getDouble(4), 0);
				assertEquals(1.5, rows.getDouble(5), 0);
				assertEquals(40000, rows.getDouble(6), 0);
				assertFalse(rows.next());
			}
			// the input file went to the loaded files, the load file was removed once loaded
			assertFalse(new File(fwr, "OS_S_localhost_1.xml").exists());
			assertEquals(0, new File(site, "products/insight/FocalPoint/data_files/load").list().length);
			statement.execute("SHUTDOWN");
		}
		finally {
			database.stop();
		}
	}
}
