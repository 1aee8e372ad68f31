package com.sydalia.insight.focalManager;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.DstMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.DataProvider.SrcJDBCDbAccess;
import com.sydalia.shared.util.sync.SyncComm.ComMsgRequestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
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
 * Insight's sync definitions (products/i3fp/sync/tmp/1400_IS_PW_SYNC.xml) as the framework's table sync runs them:
 * a table's source rows, read as SrcJDBCDbAccess reads them over a copy of the site whose database is an in-process
 * one (db/pmdb.sql, db/pw.sql), are handed to the service that its dst names, through the class that Insight's
 * listener entries (infra/listener/etc/entries/IS.xml) give that service: the process availability view's instances
 * (two of a definition and its technology default) go to InsightPAChange, which asks their servers.
 */
public class InsightSyncSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection db;
	private String rootFolder;
	private boolean inI3FP;
	private File site;

	@Before
	public void copySite() throws Exception {
		site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8)
				.replace("hsql://localhost:19002/pmdb", "mem:is-sync");
		Files.write(pools.toPath(), text.getBytes(StandardCharsets.UTF_8));
		db = new org.hsqldb.jdbc.JDBCDriver().connect("jdbc:hsqldb:mem:is-sync;user=SA", new Properties());
		try (Statement statement = db.createStatement()) {
			for (String script : new String[] {"db/pmdb.sql", "db/pw.sql"}) {
				String sql = new String(Files.readAllBytes(new File(script).toPath()), StandardCharsets.UTF_8);
				for (String command : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n"))
					if (command.trim().length() > 0)
						statement.execute(command);
			}
			statement.execute("INSERT INTO PS_INSM_SERVER_MACHINE (INSM_ID, INSM_INPX_ID, INSM_NAME) VALUES (2601, 0, 'web-a.example'), (2602, 0, 'db-b.example')");
			statement.execute("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID) VALUES (3501, 0, 'web-a', 'OS', 2601), (3502, 0, 'db-b', 'OS', 2602)");
			statement.execute("INSERT INTO PS_ISPD_PA_DEFINITION (ISPD_ID, ISPD_NAME, ISPD_INTE_CODE) VALUES (1000, 'Web daemons', 'OS')");
			statement.execute("INSERT INTO PS_ISPC_PA_CONNECTION (ISPC_ISPD_ID, ISPC_INTE_CODE, ISPC_IS_DEFAULT, ISPC_INCE_ID) VALUES (1000, 'OS', 'F', 3501), (1000, 'OS', 'F', 3502), (1000, 'OS', 'T', -1)");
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
		try (Statement statement = db.createStatement()) {
			statement.execute("SHUTDOWN");
		}
	}

	/** The table of the site's sync file whose source is the given table, run as a full sync to its dst's service. */
	private ComMsgRequestServer sync(String file, String srcTable) throws Exception {
		Element table = null;
		for (Object child : new SAXBuilder().build(new File(site, "products/i3fp/sync/tmp/" + file)).getRootElement().getChildren("table"))
			if (((Element) child).getChild("src").getAttributeValue("table_name").equals(srcTable))
				table = (Element) child;
		assertNotNull(srcTable, table);
		TableConfig config = new TableConfig(table);
		Element entry = new SAXBuilder().build(new File(site, "infra/listener/etc/entries/IS.xml")).getRootElement()
				.getChild(config.getDstNode().getHandlerName());
		assertNotNull(config.getDstNode().getHandlerName(), entry);
		ComMsgRequestServer handler = (ComMsgRequestServer) Class.forName(entry.getChildText("classname")).getDeclaredConstructor().newInstance();

		DstRequestMsgData msg = new DstRequestMsgData(config);
		msg.addDBAction(DstMsgData.DELETE_ALL, null);
		SrcJDBCDbAccess src = new SrcJDBCDbAccess(config);
		src.openTransaction();
		for (Iterator<DataInterface> rows = src.getAllRows(); rows.hasNext();)
			msg.addDBAction(DstMsgData.INSERT, rows.next());
		src.commitTransaction();
		handler.recieve(msg);
		return handler;
	}

	@Test
	public void theProcessAvailabilityInstancesOfTheSyncFindTheirServers() throws Exception {
		// the handler keeps the instance ids it gathered until IS-get-changed-pa-servers answers their servers
		ComMsgRequestServer pa = sync("1400_IS_PW_SYNC.xml", "PS_ISPV_PROC_AVAIL_VIEW");
		Field gathered = InsightPAChange.class.getDeclaredField("updatedInstances");
		gathered.setAccessible(true);
		assertNull(gathered.get(pa));
	}
}
