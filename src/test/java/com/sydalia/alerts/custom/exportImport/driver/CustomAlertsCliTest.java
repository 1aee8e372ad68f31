package com.sydalia.alerts.custom.exportImport.driver;

import static org.junit.Assert.*;

import com.sydalia.infra.cli.CliSiteFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * import-alerts, export-alerts and clean-alerts through the command line, on a copy of the site
 * whose framework database holds the warehouse, with one Oracle instance.
 */
public class CustomAlertsCliTest
{
	private static final String INDICATORS = "\"PUIN_INDICATOR_ID\",\"PUIN_GROUP_ID\",\"PUIN_INDICATOR_NAME\",\"PUIN_TECHNOLOGY_ID\",\"PUIN_IS_LIST\",\"PUIN_API\"\n"
			+ "\"30001\",\"8\",\"Queue depth\",\"OR\",\"false\",\"queue_depth.sh\"\n";
	private static final String SETTINGS = "\"PUIS_INDICATOR_ID\",\"PUIS_INSTANCE_ID\",\"PUIS_WARNING_THRESHOLD\",\"PUIS_CRITICAL_THRESHOLD\",\"PUIS_IS_ENABLED\"\n"
			+ "\"30001\",\"-99\",\"100\",\"500\",\"Y\"\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"), true);
		m_site.update("INSERT INTO PS_INCE_INSTANCE (INCE_ID, INCE_TID, INCE_INPX_ID, INCE_NAME, INCE_INTE_CODE, INCE_INSM_ID, INCE_ENABLED, INCE_MONITORED, "
				+ "INCE_CRITICALITY) VALUES (1803, 1803, 0, 'ORA1', 'OR', 2000, 'T', 'T', 0)");
		try
		{
			// the main's name of the node's instances, one database here
			m_site.update("CREATE VIEW MN_INCE_INSTANCE AS SELECT * FROM PS_INCE_INSTANCE");
		}
		catch (Exception e)
		{
			// the site has it
		}
	}

	@After
	public void tearDown() throws Exception
	{
		m_site.close();
	}

	@Test
	public void exportedCustomAlertsComeBackAfterTheyAreCleaned() throws Exception
	{
		File input = alertsZip(null);
		String export = new File(tmp.getRoot(), "export.zip").getAbsolutePath();
		m_site.cli("-action", "import-alerts", "-input-file", input.getAbsolutePath());
		assertEquals("1803", m_site.pmdb("SELECT PUAM_INSTANCE_ID FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_INDICATOR_ID = 30001"));
		m_site.cli("-action", "export-alerts", "-output-file", export);

		m_site.cli("-action", "clean-alerts");
		assertEquals("0", m_site.pmdb("SELECT COUNT(*) FROM MN_PUIN_INDICATORS"));
		m_site.cli("-action", "import-alerts", "-input-file", export);

		assertEquals("Queue depth 500", m_site.pmdb("SELECT PUIN_INDICATOR_NAME || ' ' || PUIS_CRITICAL_THRESHOLD FROM MN_PUIN_INDICATORS "
				+ "JOIN MN_PUIS_INDICATOR_SETTINGS ON PUIS_INDICATOR_ID = PUIN_INDICATOR_ID WHERE PUIS_INSTANCE_ID = -99"));
		assertEquals("1803", m_site.pmdb("SELECT PUAM_INSTANCE_ID FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_INDICATOR_ID = 30001"));
	}

	private File alertsZip(String settingsFirstByInstance) throws Exception
	{
		File input = new File(tmp.getRoot(), "alerts.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(input)))
		{
			for (String prefix : new String[] { "MN", "PS" })
			{
				zip.putNextEntry(new ZipEntry(prefix + "_PUIN_INDICATORS.csv"));
				zip.write(INDICATORS.getBytes("UTF-8"));
				zip.putNextEntry(new ZipEntry(prefix + "_PUIS_INDICATOR_SETTINGS.csv"));
				zip.write((settingsFirstByInstance == null ? SETTINGS : settingsFirstByInstance).getBytes("UTF-8"));
				zip.putNextEntry(new ZipEntry(prefix + "_PUAS_ACTION_SETTINGS.csv"));
				zip.write("\"PUAS_INDICATOR_ID\",\"PUAS_INSTANCE_ID\"\n".getBytes("UTF-8"));
			}
			zip.putNextEntry(new ZipEntry("PS_PUAM_ALERT_MATRIX.csv"));
			zip.write("\"PUAM_INDICATOR_ID\",\"PUAM_INSTANCE_ID\"\n".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("userprograms.zip"));
			new ZipOutputStream(zip).finish();
		}
		return input;
	}

	@Test
	public void importWithMappingSkipsRowsOfUnmappedInstances() throws Exception
	{
		// the instance id first; instance 7 has no mapping, instance 5 is 1803 here
		File input = alertsZip("\"PUIS_INSTANCE_ID\",\"PUIS_INDICATOR_ID\",\"PUIS_CRITICAL_THRESHOLD\"\n"
				+ "\"-99\",\"30001\",\"500\"\n\"7\",\"30001\",\"600\"\n\"5\",\"30001\",\"700\"\n");
		File mapping = new File(tmp.getRoot(), "mapping.csv");
		CliSiteFixture.write(mapping, "\"MN_ID\",\"PS_ID\",\"ID\"\n\"5\",\"5\",\"1803\"\n");
		m_site.cli("-action", "import-alerts", "-input-file", input.getAbsolutePath(), "-id-mapping-file", mapping.getAbsolutePath());

		assertEquals("700", m_site.pmdb("SELECT PUIS_CRITICAL_THRESHOLD FROM MN_PUIS_INDICATOR_SETTINGS WHERE PUIS_INSTANCE_ID = 1803"));
		assertEquals("2", m_site.pmdb("SELECT COUNT(*) FROM PS_PUIS_INDICATOR_SETTINGS"));
	}

	@Test
	public void importWithClearButNoInputFileKeepsTheAlerts() throws Exception
	{
		m_site.cli("-action", "import-alerts", "-input-file", alertsZip(null).getAbsolutePath());
		String missing = new File(tmp.getRoot(), "alerts2.zip").getAbsolutePath();
		for (String[] arguments : new String[][] { { "-clear", "true" }, { "-clear", "true", "-input-file", missing } })
		{
			try
			{
				String[] importing = java.util.Arrays.copyOf(new String[] { "-action", "import-alerts" }, 2 + arguments.length);
				System.arraycopy(arguments, 0, importing, 2, arguments.length);
				m_site.cli(importing);
				fail("import-alerts ran without its input file");
			}
			catch (Exception e)
			{
				// the input file must be given, and be there
			}
		}

		assertEquals("1", m_site.pmdb("SELECT COUNT(*) FROM MN_PUIN_INDICATORS"));
		assertEquals("1", m_site.pmdb("SELECT COUNT(*) FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_INSTANCE_ID = 1803"));
	}

	@Test
	public void cleaningInstanceDataKeepsTheAlertsButNotTheirMatrixRows() throws Exception
	{
		m_site.cli("-action", "import-alerts", "-input-file", alertsZip(null).getAbsolutePath());
		assertEquals("1", m_site.pmdb("SELECT COUNT(*) FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_INSTANCE_ID = 1803"));

		m_site.cli("-action", "clean-alerts", "-clear-only-instance-data", "true");

		assertEquals("1", m_site.pmdb("SELECT COUNT(*) FROM MN_PUIN_INDICATORS"));
		assertEquals("0", m_site.pmdb("SELECT COUNT(*) FROM PS_PUAM_ALERT_MATRIX WHERE PUAM_INSTANCE_ID = 1803"));
	}
}
