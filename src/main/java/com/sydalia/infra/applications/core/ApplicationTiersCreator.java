/*
 * Creates an environment's tiers and connections from the template of its application type.
 * createTiers walks the template tiers in sorted order, numbers them from 1, and adds one tier for
 * each, copying its location and linking back to the template. A map from template tier id to new
 * tier is built along the way, and createConnections uses it to turn template connections into
 * tier connections. A template tier without a technology takes one from the database vendor given
 * by the user. If the storage mapping supports that technology, a storage tier is added last and
 * connected to that database tier. PeopleSoft types also get a TAC order and an application code
 * on each tier.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.applications.types.DatabaseVendorFactory;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationApptiers;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApplicationConnections;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

import java.util.HashMap;

/**
 * Util that creates tiers for an application (environment).
 */
public class ApplicationTiersCreator
{
	private DbEnvironment m_dbEnvironment; // target environment
	private String m_databaseVendor; // user input for database type
	/**
	 * Set by createAppTier when a vendor-derived tier supports storage; read only after all tiers
	 * and connections exist.
	 */
	private boolean m_storageRequired;
	/**
	 * Holds the last vendor-derived tier that supports storage; it is the end point of the storage
	 * connection.
	 */
	private DbAppTier m_databaseTier;

	/**
	 * Constructor.
	 */
	public ApplicationTiersCreator(DbEnvironment dbEnvironment, String databaseVendor) throws PssInternalException
	{
		m_dbEnvironment = dbEnvironment;
		m_databaseVendor = databaseVendor;
		m_storageRequired = false;
	}

	/**
	 * Creates tiers according to application type.
	 */
	public void createTiers() throws PssInternalException
	{
		DbApplicationApptiers dbApplicationApptiers = DbApplicationApptiers.loadByTypeSorted(m_dbEnvironment.getApplicationType());
		HashMap<Integer, DbAppTier> connectionsTranslation = new HashMap<Integer, DbAppTier>(); // DbApplicationApptier id to DbAppTier
		// Incremented before use, so three template tiers get orders 1, 2 and 3; the order is
		// applied only for PeopleSoft.
		int apptierOrder = 0;
		for (DbApplicationApptier dbApplicationApptier : dbApplicationApptiers)
		{
			apptierOrder++;
			createAppTier(apptierOrder, dbApplicationApptier, connectionsTranslation);
		}
		// Runs after every tier has been created, so every template tier id in the type is in the
		// map.
		createConnections(connectionsTranslation);
		if (m_storageRequired)
		{
			// The storage tier is added last and is not part of the template numbering.
			createStorageApptier();
		}
	}

	/**
	 * Creates application tier.
	 */
	private void createAppTier(int apptierOrder, DbApplicationApptier dbApplicationApptier, HashMap<Integer, DbAppTier> connectionsTranslation) throws PssInternalException
	{
		boolean isDatabaseTier = false;
		String apptierName = dbApplicationApptier.getName();
		TechnologyCode technologyCode = dbApplicationApptier.getTechnologyCode();
		if (technologyCode == null) // technology taken from the database vendor user input
		{
			// Only template tiers without a technology can become the database tier, and they take
			// the vendor's resource text as their name.
			technologyCode = new DatabaseVendorFactory().getByName(m_databaseVendor);
			if (RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING.isTechnologySupported(technologyCode))
			{
				m_storageRequired = true;
				isDatabaseTier = true;
			}
			apptierName = technologyCode.getResourceText();		// the name of the database apptier is the vendor name
		}
		String applicationCode = null;
		// An application code is set only when the technology supports one and the type is
		// PeopleSoft; otherwise it stays null.
		if (technologyCode.isApptierSupportApplicationCode()) // for PS
		{
			applicationCode = getApplicationCode();
		}
		EntityTier entityAppTier = new EntityTier(apptierName, m_dbEnvironment, technologyCode, applicationCode);
		// The TAC order is set on the entity before it is added.
		setTacOrder(entityAppTier, technologyCode, apptierOrder);
		DbAppTier dbApptier = entityAppTier.add(false);
		// The template link and location are set after add and saved by the update call that
		// follows.
		dbApptier.setOriginalApptierApplication(dbApplicationApptier);
		dbApptier.setLocationX(dbApplicationApptier.getLocationX());
		dbApptier.setLocationY(dbApplicationApptier.getLocationY());
		dbApptier.update();
		// Keyed by the template tier id so template connections can be translated later.
		connectionsTranslation.put(dbApplicationApptier.getId(), dbApptier);
		if (isDatabaseTier)
		{
			m_databaseTier = dbApptier;
		}
	}

	private void createStorageApptier() throws PssInternalException
	{
		String apptierName = RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING.getResourceText();
		EntityTier entityTier = new EntityTier(apptierName, m_dbEnvironment, RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING, null);
		entityTier.setLocationFormward(false);
		DbAppTier storage = entityTier.add(false);
		// The database tier goes in the same position as the consumer does in createConnections,
		// and the storage tier in the producer position.
		new DbApptiersConnection(m_databaseTier, storage, true).addOrUpdate();
	}

	/**
	 * Establishes all connections for a new application.
	 */
	private void createConnections(HashMap<Integer, DbAppTier> connectionsTranslation) throws PssInternalException
	{
		for (DbApplicationConnection dbApplicationConnection : DbApplicationConnections.loadByType(m_dbEnvironment.getApplicationType()))
		{
			int consumerId = dbApplicationConnection.getConsumer().getId();
			int producerId = dbApplicationConnection.getProducer().getId();
			// Template producer and consumer ids are translated to the newly created tiers through
			// the map.
			DbAppTier consumerApptier = connectionsTranslation.get(consumerId);
			DbAppTier producerApptier = connectionsTranslation.get(producerId);
			new DbApptiersConnection(consumerApptier, producerApptier, true).addOrUpdate();
		}
	}

	/**
	 * @return <code>true</code> if environment is PeopleSoft, otherwise returns <code>false</code>.
	 */
	private boolean isPeoplesoft() throws PssInternalException
	{
		// Compares the type string case-insensitively with "PeopleSoft".
		if (m_dbEnvironment.getApplicationType().getType().equalsIgnoreCase("PeopleSoft"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Sets TAC order for PS.
	 */
	private void setTacOrder(EntityTier entityAppTier, TechnologyCode technologyCode, int order) throws PssInternalException
	{
		// Non-PeopleSoft tiers keep their default TAC order.
		if (!isPeoplesoft())
		{
			return;
		}
		entityAppTier.setTacOrder(order);
	}
	
	private String getApplicationCode() throws PssInternalException
	{
		if (isPeoplesoft())
		{
			return ApplicationCode.PST.getCode();
		}
		return null;
	}
}
