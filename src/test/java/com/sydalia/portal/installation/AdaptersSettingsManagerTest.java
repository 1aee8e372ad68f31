package com.sydalia.portal.installation;

import static org.junit.Assert.*;

import com.sydalia.infra.main.core.UiAsdHandler;
import com.sydalia.infra.main.core.UiUpdateAsdPwAdapter;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.jdom.Document;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The framework's adapter settings requests (in-ui-handle-asd, in-ui-update-pw-adapter) as the
 * framework server runs them, on a copy of the site: its registry says where the framework
 * server and the warehouse are.
 */
public class AdaptersSettingsManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String rootFolder;
	private boolean inI3FP;
	private File adaptersXml;

	@Before
	public void copySite() throws Exception {
		FileUtils.copyDirectory(new File("site"), tmp.getRoot());
		rootFolder = CommunicationRootFolder.getRootFolder();
		inI3FP = CommunicationForI3FP.inI3FP;
		CommunicationRootFolder.setRootFolder(tmp.getRoot().getAbsolutePath());
		CommunicationForI3FP.inI3FP = true;
		adaptersXml = new File(tmp.getRoot(), AdaptersSettingsManager.ADAPTERS_XML_PATH);
	}

	@After
	public void restore() {
		CommunicationRootFolder.setRootFolder(rootFolder);
		CommunicationForI3FP.inI3FP = inI3FP;
	}

	@Test
	public void installationRequestPointsTheLocalDataSourcesAtTheFrameworkServer() throws Exception {
		String adapters = read(adaptersXml).replace("<param id=\"i3Server\">localhost</param>", "<param id=\"i3Server\">oldhost</param>")
				.replace("<param id=\"i3Port\">19001</param>", "<param id=\"i3Port\">1</param>");
		Files.write(adaptersXml.toPath(), adapters.getBytes(StandardCharsets.UTF_8));

		assertTrue(run(new UiAsdHandler()).startsWith("+ PROGRESS"));

		adapters = read(adaptersXml);
		assertFalse(adapters, adapters.contains("oldhost"));
		assertTrue(adapters, adapters.contains("<param id=\"i3Server\">localhost</param>"));
		assertTrue(adapters, adapters.contains("<param id=\"i3Port\">19001</param>"));
	}

	@Test
	public void warehouseRequestGivesTheDatabaseAdapterTheWarehouseConnection() throws Exception {
		assertTrue(run(new UiUpdateAsdPwAdapter()).startsWith("+ PROGRESS"));

		String adapters = read(adaptersXml);
		assertTrue(adapters, adapters.contains("<param id=\"url\">jdbc:hsqldb:hsql://localhost:19002/pmdb</param>"));
		assertTrue(adapters, adapters.contains("<param id=\"user\">SA</param>"));
	}

	private static String run(ServerClassInterface handler) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		handler.serverClassFunction(new ServerClassDataInterface() {
			public String getServiceId() {
				return "in-ui-handle-asd";
			}
			public Document getXml() {
				return null;
			}
			public InputStream getInputStream() {
				return new ByteArrayInputStream("<request/>".getBytes(StandardCharsets.UTF_8));
			}
			public void putXml(Document doc) {
			}
			public OutputStream getOutputStream() {
				return out;
			}
			public String getVersion() {
				return "1";
			}
		});
		return out.toString("UTF-8");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
