package com.sydalia.ifweb.ivp;

import static org.junit.Assert.assertEquals;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.shared.util.logger.LogService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The installation verification run of the web product, for one named instance. */
public class IVPRunnerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Object get(Class<?> type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	@Test
	public void theConfigurationManagerLoadsTheNamedInstance() throws Exception {
		LogService.loggerMode = LogService.JUNIT_MODE;
		File setup = folder.newFile("setup.xml");
		Files.write(folder.newFile("ww_ivp.xml").toPath(), ("<ivp><logging><context>web.ivp</context><logger-imp>"
				+ "<class-name>com.sydalia.api.sharedutil.utilities.loggerimp.StreamLogger</class-name><level>0</level>"
				+ "</logger-imp></logging><functions><function>"
				+ "<class-name>com.sydalia.ifweb.ivp.function.CanRead</class-name><id>read-setup</id>"
				+ "<path>" + setup.getPath() + "</path><error-resource>6570014</error-resource>"
				+ "<error-description>cannot read setup</error-description></function></functions>"
				+ "<functions-flow><function>read-setup</function></functions-flow></ivp>").getBytes());

		// the configuration manager writes its backup files under the working folder's products
		Files.createSymbolicLink(new File("products").toPath(), folder.newFolder("products").toPath());
		IVPRunner runner;
		try {
			runner = new IVPRunner("ww", folder.getRoot().getPath(), "web1");
		} finally {
			Files.deleteIfExists(new File("products").toPath());
		}

		assertEquals("+SUCCESS\n", runner.getResult().toString());
		Object criteria = get(BasicConfigurationManager.class, null, "instancesLoadCriteria");
		assertEquals("web1", get(criteria.getClass(), criteria, "sInstanceName"));
	}
}
