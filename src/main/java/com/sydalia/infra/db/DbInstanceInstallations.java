/*
 * Holds a list of instance-to-installation links read from the database and narrows it in memory.
 * The static loaders bind one key (or none) and run a named query from QUERIES_FILE through
 * loadByQuery. loadByQuery builds one DbInstanceInstallation per row and, when asked, skips rows
 * whose instance or installation is not monitored. The filter methods walk the list and return new
 * lists without changing this one. getInstances and getInstallations turn each link into one side
 * of the pair.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Being a LinkedList, the order is the query's row order, and duplicates are allowed unless
 * callers go through addIfNotExists.
 */
public class DbInstanceInstallations extends LinkedList<DbInstanceInstallation>
{
	/**
	 * Resource name handed to I3DbQuery together with each query name in loadByQuery.
	 */
	private static final String QUERIES_FILE = "in_db_instance_installations.xml";

	/**
	 * Add DbInstanceInstallation if not present
	 * 
	 * @param dbInstanceInstallation
	 */
	public void addIfNotExists(final DbInstanceInstallation dbInstanceInstallation)
	{
		// contains relies on DbInstanceInstallation.equals and scans the whole list, so each call
		// is linear in the list size.
		if (contains(dbInstanceInstallation))
			return;

		add(dbInstanceInstallation);
	}

	/**
	 * Extract DbInstance list
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstances getInstances() throws PssInternalException
	{
		// Entries are appended with plain add, so an instance linked to two installations appears
		// twice in the result, in list order.
		final DbInstances dbInstances = new DbInstances();
		for (final DbInstanceInstallation dbInstanceInstallation : this)
			dbInstances.add(dbInstanceInstallation.getInstance());

		return dbInstances;
	}

	/**
	 * Extract DbInstallation list
	 * 
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstallations getInstallations() throws PssInternalException
	{
		// One installation per link, in the same order as this list; repeated installations are
		// all passed to DbInstallations.add.
		final DbInstallations dbInstallations = new DbInstallations();
		for (final DbInstanceInstallation dbInstanceInstallation : this)
			dbInstallations.add(dbInstanceInstallation.getInstallation());

		return dbInstallations;
	}

	/**
	 * Filter list based on product code and installation code
	 * 
	 * @param productCode
	 * @param installationCode
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstanceInstallations filterByProductAndInstallationType(final ProductCode productCode,
			final InstallationCode installationCode) throws PssInternalException
	{
		// Both codes are turned into database objects first (second argument true), so the
		// overload below can compare with DbProduct and DbInstallationType equality.
		final DbProduct dbProduct = DbProduct.loadByCode(productCode, true);
		final DbInstallationType dbInstallationType = DbInstallationType.loadByCode(installationCode, true);
		return filterByProductAndInstallationType(dbProduct, dbInstallationType);
	}

	public DbInstanceInstallations filterByProduct(final ProductCode productCode) throws PssInternalException
	{
		final DbProduct dbProduct = DbProduct.loadByCode(productCode, true);
		return filterByProduct(dbProduct);
	}

	public DbInstanceInstallations filterByTecnology(final TechnologyCode technologyCode) throws PssInternalException
	{
		// Compares the technology code of each link's instance; this list is left unchanged and
		// the result may be empty.
		final DbInstanceInstallations filtered = new DbInstanceInstallations();
		for (final DbInstanceInstallation dbInstanceInstallation : this)
			if (dbInstanceInstallation.getInstance().getTechnologyCode().equals(technologyCode))
				filtered.add(dbInstanceInstallation);
		return filtered;
	}

	/**
	 * Filter installations for given component type
	 * 
	 * @param type
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstanceInstallations filterByComponentType(final ComponentInstallationType type)
			throws PssInternalException
	{
		// The component type only supplies the two codes; the code-based overload loads both
		// objects and does the filtering.
		return filterByProductAndInstallationType(type.getProductCode(), type.getInstallationCode());
	}

	/**
	 * Filter list based on product and installation type
	 * 
	 * @param dbProduct
	 * @param dbInstallationType
	 * @return
	 * @throws PssInternalException
	 */
	public DbInstanceInstallations filterByProductAndInstallationType(final DbProduct dbProduct,
			final DbInstallationType dbInstallationType) throws PssInternalException
	{
		// The product and the installation type of the link's installation must both be equal; a
		// link that matches only one is left out.
		final DbInstanceInstallations filtered = new DbInstanceInstallations();
		for (final DbInstanceInstallation dbInstanceInstallation : this)
			if (dbInstanceInstallation.getInstallation().getProduct().equals(dbProduct)
					&& dbInstanceInstallation.getInstallation().getType().equals(dbInstallationType))
				filtered.add(dbInstanceInstallation);
		return filtered;
	}

	public DbInstanceInstallations filterByProduct(final DbProduct dbProduct) throws PssInternalException
	{
		final DbInstanceInstallations filtered = new DbInstanceInstallations();
		for (final DbInstanceInstallation dbInstanceInstallation : this)
			if (dbInstanceInstallation.getInstallation().getProduct().equals(dbProduct))
				filtered.add(dbInstanceInstallation);
		return filtered;
	}

	/**
	 * @param dbInstance
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceInstallations loadByInstance(final DbInstance dbInstance, final boolean includeUnmonitored)
			throws PssInternalException
	{
		// The instance is the only bound value for this query.
		final QuickBind bind = new QuickBind();
		bind.add(dbInstance);

		// Unmonitored instances are always kept here; includeUnmonitored only decides whether
		// links to unmonitored installations are dropped.
		return loadByQuery("GetInstanceInstallationsByInstanceId", bind, true, includeUnmonitored);
	}

	/**
	 * @param dbInstallation
	 * @param includeUnmonitored
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceInstallations loadByInstallation(final DbInstallation dbInstallation,
			final boolean includeUnmonitored) throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		bind.add(dbInstallation);

		// The reverse of loadByInstance: installations are always kept, and includeUnmonitored
		// decides for the instance side.
		return loadByQuery("GetInstanceInstallationsByInstallationId", bind, includeUnmonitored, true);
	}

	/**
	 * @return
	 * @throws PssInternalException
	 */
	public static DbInstanceInstallations loadAll() throws PssInternalException
	{
		final QuickBind bind = new QuickBind();
		// No bound values and both flags true, so every row the query returns becomes a link.
		return loadByQuery("GetAllInstanceInstallations", bind, true, true);
	}

	/**
	 * @param queryName
	 * @param bind
	 * @param includeUnmonitoredInstance
	 * @param includeUnmonitoredInstallation
	 * @return
	 * @throws PssInternalException
	 */
	private static DbInstanceInstallations loadByQuery(final String queryName, final QuickBind bind,
			final boolean includeUnmonitoredInstance, final boolean includeUnmonitoredInstallation)
					throws PssInternalException
	{
		final I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, bind.getVariables());

		final DbInstanceInstallations dbInstanceInstallations = new DbInstanceInstallations();
		while (query.skipToNextRow()) {
			// Each row carries only ids: the instance, the installation, the CONNECTION_TINSTANCE
			// and CONNECTION_TINSTALLATION values and the proxy, all read as integers.
			final int instanceId = query.getCurrentRowColumnValueAsInteger("CONNECTION_INSTANCE");
			final int installationId = query
					.getCurrentRowColumnValueAsInteger("CONNECTION_INSTALLATION");
			final int instanceTid = query
					.getCurrentRowColumnValueAsInteger("CONNECTION_TINSTANCE");
			final int installationTid = query
					.getCurrentRowColumnValueAsInteger("CONNECTION_TINSTALLATION");
			final int proxyId = query.getCurrentRowColumnValueAsInteger("PROXY");

			// The objects are built from ids only, with false as the second argument; their
			// monitored flags are read from them just below.
			final DbInstance dbInstance = new DbInstance(instanceId, false);
			final DbInstallation dbInstallation = new DbInstallation(installationId, false);
			final DbProxy proxy = new DbProxy(proxyId, false);

			// Example: with includeUnmonitoredInstance false and an instance whose getMonitored()
			// is false, the row is skipped and no link is built; with the flag true the &&
			// short-circuits and getMonitored() is not called.
			if (includeUnmonitoredInstance == false && dbInstance.getMonitored() == false)
				continue;

			if (includeUnmonitoredInstallation == false && dbInstallation.getMonitored() == false)
				continue;

			// The two T values and the proxy from the same row are stored on the link with the
			// instance and installation.
			final DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(dbInstance, dbInstallation,
					instanceTid, installationTid, proxy, false);
			dbInstanceInstallations.add(dbInstanceInstallation);
		}

		// Returns an empty list, not null, when no row matches or every row was skipped.
		return dbInstanceInstallations;
	}
}
