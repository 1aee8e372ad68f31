package com.sydalia.oracle.shared.tuner.batch;

import static org.junit.Assert.*;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Oracle actual plans job (or-actual-plans) on the sample instance ORCL (host orahost.invalid) from a copy of the
 * site: it reads the instance's version first, with the statement of products/oracle/bin/
 * plans_and_objects_collection_statements.xml (a folder the job names relative to the installation's root, the
 * working folder), and so ends at the instance's connection, whose host does not resolve.
 */
public class PlansAndObjectsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheInstanceVersionAndEndsAtTheInstancesConnection() throws Exception {
		File site = tmp.newFolder("site");
		FileUtils.copyDirectory(new File("site"), site);
		new File(site, "logs").mkdirs();
		Files.write(new File(site, "infra/listener/etc/i3fp.xml").toPath(), ("<i3fp><address>localhost</address><hash>0</hash>"
				+ "<local-machine>localhost</local-machine><port>19001</port><is-i3fp>true</is-i3fp></i3fp>").getBytes(StandardCharsets.UTF_8));
		File pools = new File(site, "products/i3fp/registry/connection-pools/jdbc/pools.xml");
		String text = new String(Files.readAllBytes(pools.toPath()), StandardCharsets.UTF_8);
		Files.write(pools.toPath(), text.replace("hsql://localhost:19002/pmdb", "mem:or-plans-pmdb").getBytes(StandardCharsets.UTF_8));
		String rootFolder = CommunicationRootFolder.getRootFolder();
		boolean inI3FP = CommunicationForI3FP.inI3FP;
		File bin = new File("products/oracle/bin");
		try {
			CommunicationRootFolder.setRootFolder(site.getAbsolutePath());
			CommunicationConsts.reset();
			CommunicationForI3FP.inI3FP = true;
			System.setProperty("logging.uselocal", "true");
			System.setProperty("PSIN_STDOUT", "true");
			ConnectionManager.getInstance().forceRelease();
			FileUtils.copyDirectory(new File(site, "products/oracle/bin"), bin);

			PssBatchPlansAndObjects job = new PssBatchPlansAndObjects();
			job.setHostName("orahost.invalid");
			job.setSid("ORCL");
			job.setInstanceId("521");
			Properties input = new Properties();
			input.setProperty("COLLECT-TOP-N-STATEMENTS", "10");
			job.setAdditionalPropertiesStr(input);
			Throwable cause = null;
			try {
				job.executeLogic(new ByteArrayOutputStream());
			} catch (Exception e) {
				cause = e;
			}
			assertNotNull(cause);
			Throwable first = cause;
			while (cause != null && !(cause instanceof UnknownHostException))
				cause = cause.getCause();
			assertNotNull(String.valueOf(first), cause);
		} finally {
			ConnectionManager.getInstance().forceRelease();
			CommunicationRootFolder.setRootFolder(rootFolder);
			CommunicationConsts.reset();
			CommunicationForI3FP.inI3FP = inI3FP;
			FileUtils.deleteQuietly(bin);
			new File("products/oracle").delete();
			new File("products").delete();
		}
	}
}
