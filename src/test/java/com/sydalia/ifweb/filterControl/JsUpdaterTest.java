package com.sydalia.ifweb.filterControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.logger.LogService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The filter control's update of an instance's JavaScript agent (pssift_s1.js): the instance id,
 * technology and server type go into the script's var statements, while the collector location
 * already in the script is kept (the updater runs stand-alone).
 * <p>
 * The instance folders are relative to the product's working directory (the I3 root), so the
 * update runs in a separate JVM started in a temporary folder.
 */
public class JsUpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String SCRIPT = "/* agent */\n"
			+ "var collectorServer=\"coll.example\";\n"
			+ "var collectorPort=\"20999\";\n"
			+ "var collectorSslPort=\"20443\";\n"
			+ "var instanceId=\"\";\n"
			+ "var tech=\"\";var serverType=\"\";\n"
			+ "var extraData=\"\";\n"
			+ "var connectToCC=true;\n"
			+ "function send(){}\n";

	/**
	 * Runs in the child JVM, whose working directory is the I3 root: updates the scripts of the
	 * instances given as id:serverTypeCode:applicationType.
	 */
	public static void main(String[] args) throws Exception {
		LogService.loggerMode = LogService.JUNIT_MODE;
		AppLogger.setLoggerDefinitions("WW", "WWINS", "WW", false, true, false, null, null);
		for (int i = 0; i < args.length; i++) {
			String[] spec = args[i].split(":");
			WebInstanceInfo instance = new WebInstanceInfo("server", "instance" + spec[0],
					Long.parseLong(spec[0]), null, 0, 0, new BasicConfigurationManager() {
					});
			set(instance, "nServerType", Integer.valueOf(spec[1]));
			set(instance, "appType", WebInstanceInfo.ApplicationType.valueOf(spec[2]));
			JsUpdater.doUpdate(null, instance);
		}
		System.out.println("done");
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = WebInstanceInfo.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private File script(String instanceId) {
		return new File(folder.getRoot(), "products/www/instances/" + instanceId
				+ "/veritas_i4t_agents/pssift_s1.js");
	}

	private File writeScript(String instanceId, String text) throws Exception {
		File file = script(instanceId);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void runUpdater(String... instances) throws Exception {
		String[] command = new String[4 + instances.length];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = JsUpdaterTest.class.getName();
		System.arraycopy(instances, 0, command, 4, instances.length);
		Process process = new ProcessBuilder(command).directory(folder.getRoot())
				.redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			output.write(buffer, 0, n);
		}
		assertTrue(process.waitFor(20, TimeUnit.SECONDS));
		assertEquals(output.toString(), 0, process.exitValue());
		assertTrue(output.toString(), output.toString().contains("done"));
	}

	@Test
	public void updatesTheAgentScriptOfEachInstance() throws Exception {
		// Instance 3 has no script: its update fails quietly and the others go on.
		File siebel = writeScript("7", SCRIPT);
		File sap = writeScript("8", SCRIPT.replace("var extraData=\"\";\n", ""));
		String upToDate = SCRIPT.replace("instanceId=\"\"", "instanceId=\"9\"")
				.replace("tech=\"\"", "tech=\"0\"").replace("serverType=\"\"", "serverType=\"IIS\"")
				.replace("extraData=\"\"", "extraData=\"0\"").replace("connectToCC=true", "connectToCC=false");
		File iis = writeScript("9", upToDate);
		iis.setLastModified(1000000000000L);

		// Apache (0) serving Siebel; SAP WAS J2EE (8) whatever the application; IIS (4) for Web.
		runUpdater("3:0:Web", "7:0:Siebel", "8:8:PeopleSoft", "9:4:Web");

		assertEquals("/* agent */\n"
				+ "var collectorServer=\"coll.example\";\n"
				+ "var collectorPort=\"20999\";\n"
				+ "var collectorSslPort=\"20443\";\n"
				+ "var instanceId=\"7\";\n"
				+ "var tech=\"4\";var serverType=\"Apache\";\n"
				+ "var extraData=\"0\";\n"
				+ "var connectToCC=false;\n"
				+ "function send(){}\n", read(siebel));

		String sapScript = read(sap);
		assertTrue(sapScript, sapScript.contains("var tech=\"1\";var serverType=\"SAP WAS J2EE\";\n"));
		assertTrue(sapScript, sapScript.contains("var instanceId=\"8\";\n"));
		assertTrue(sapScript, sapScript.contains("var collectorServer=\"coll.example\";\n"));
		// A statement the script does not hold is not added.
		assertFalse(sapScript, sapScript.contains("extraData"));

		// A script already up to date is not rewritten.
		assertEquals(upToDate, read(iis));
		assertEquals(1000000000000L, iis.lastModified());

		assertFalse(script("3").exists());
	}

	@Test
	public void replacesAQuotedValueHoldingASemicolonWhole() throws Exception {
		File script = writeScript("5", SCRIPT.replace("var extraData=\"\";", "var extraData=\"a;b\";"));

		runUpdater("5:0:Web");

		String text = read(script);
		assertTrue(text, text.contains("\nvar extraData=\"0\";\nvar connectToCC=false;\n"));
	}
}
