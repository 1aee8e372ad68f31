package com.sydalia.infra.cli.drivers.externals;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriverFactory;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;

import org.jdom.Element;

/**
 * Process-wide registry of external drivers keyed by name, loaded once from the registry tree.
 */
public class ExternalDrivers
{
	public final static String REGISTRY_PATH = "/registry/products/infrastructure/cli/";

	private static final String ACTIONS = "actions";
	/**
	 * Static and created only by load(), so add() and getDriver() fail with a NullPointerException
	 * before the first load.
	 */
	private static Hashtable<String, ExternalDriver> m_externalDrivers = null;
	private ScriptDriverFactory m_driverFactory;

	public static synchronized void add(ExternalDriver newDriver) 
			throws PssInternalException
	{
		// A driver with an existing name replaces the earlier entry.
		m_externalDrivers.put(newDriver.getName(), newDriver);
	}

	/**
	 * Get external driver from external drivers hash table.
	 * 
	 * @param driverName 
	 * 			  - driver we want to get
	 * @return external driver - if found
	 *         null - if not found
	 * @throws PssInternalException
	 * 			   - fail to get driver
	 */
	public static ExternalDriver getDriver(String driverName) throws PssInternalException
	{
		return m_externalDrivers.get(driverName);
	}

	/**
	 * Load external drivers from registry.
	 * 
	 * @return true - if load succeed
	 * 		   false - otherwise
	 * @throws PssInternalException
	 * 	 		- fail to load external drivers
	 */
	public boolean load() throws PssInternalException
	{
		try 
		{
			m_driverFactory = new ScriptDriverFactory();
			// Only the first call reads the registry; later calls keep the cached table but still
			// create a new factory.
			if (m_externalDrivers == null)
			{
				m_externalDrivers = new Hashtable<>();
				addExternalDrivers();
			}
			return true;
		}
		catch (Exception ex)
		{
			// Every failure is logged and reported as false, so callers never get an exception
			// from loading.
			CliLogger.getLogger().config("1000196", ex);
		}
		return false;
	}
	
	/**
	 * Reload external driver from registry.
	 * 
	 * @param action 
	 * 			  - external action definition
	 * @throws PssInternalException
	 * 			   - fail to reload external drivers
	 */
	@SuppressWarnings("unchecked")
	public void reloadExternalDriver(Element action) throws PssInternalException
	{
		// Unlike loading, this replaces any driver already registered under the same name, both in
		// the table and in the factory.
		m_driverFactory = new ScriptDriverFactory();
		Class<ProductGenericDriver> driverClass = ProductGenericDriver.class;
		ExternalDriver driver = new ExternalDriver(action);
		ExternalDrivers.add(driver);
		m_driverFactory.addDriverForce(driver.getName(), driverClass);
	}

	private void addExternalDrivers() throws PssInternalException
	{
		Element registry = QuickRegistry.getTree(REGISTRY_PATH);
		registry = registry.getChild("products");
		if (registry == null)
		{
			CliLogger.getLogger().fine("no external drivers");
			return;
		}

		for (Object product : registry.getChildren())
		{
			Element productXml = (Element) product;
			addProductDrivers(productXml);
		}
	}

	@SuppressWarnings("unchecked")
	private void addProductDrivers(Element product) throws PssInternalException
	{
		Element actions = product.getChild(ACTIONS);
		if (actions == null) return;
		for (Element action : XmlUtility.getChildren(actions))
		{
			Class<ProductGenericDriver> driverClass = ProductGenericDriver.class;
			try
			{
				ExternalDriver driver = new ExternalDriver(action);
				add(driver);
				m_driverFactory.addDriver(driver.getName(), driverClass);
			}
			catch (Exception ex)
			{
				// One bad action aborts loading the rest; the table keeps the drivers added so
				// far.
				throw new InfraException(ex, "fail to create external driver");
			}
		}
	}
}
