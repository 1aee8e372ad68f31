/*
 * Keeps an editable, in-memory drawing of an environment's app tiers and the producer-to-consumer
 * connections between them, held in the user session between GUI requests. The constructor loads
 * the tiers first, mapping each database id to a generated draw id, and then resolves each stored
 * connection's two ends through that map. Adding, renaming, moving and deleting tiers and
 * connections change only the map and the list. The database is written only by saveEnvironment,
 * which saves tiers before connections and then deletes stored rows the drawing no longer holds.
 */
package com.sydalia.infra.applications.core.custom;

import com.sydalia.infra.applications.core.InterfaceLocation;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbApptiersConnections;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.AvailableTechnologies;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * keeps the current details of the app tiers and the connections between them. 
 */
public class ApplicationDraw {
		
	/** amount of apptiers which can be displayed in width of the view panel */
	private static final int APPTIERS_IN_WIDTH = 5;
	
	/** amount of apptiers which can be displayed in height of the view panel */
	private static final int APPTIERS_IN_HEIGHT = 3; 
	
	private DbEnvironment m_dbEnvironment;
		
	private User m_user;
	
	/**
	 * Keyed by the generated TierDetails id, not the database id, because that id is what the GUI
	 * sends back; a HashMap does not keep the tiers' order.
	 */
	private HashMap<String, TierDetails> m_drawApptiers;
		
	/**
	 * Connections in the order they were added or loaded; addConnection does not reject
	 * duplicates.
	 */
	private LinkedList<ConnectionDetails> m_drawConnections;
	
	/**
	 * The order matters: loadAppTiersByEnvironment creates m_drawApptiers and returns the id map
	 * that loadConnectionsByEnvironment needs to find each end's tier.
	 */
	public ApplicationDraw(User user, DbEnvironment dbEnvironment) throws PssInternalException {
		m_dbEnvironment = dbEnvironment;
		m_user = user;
		m_drawConnections = new LinkedList<>();
		HashMap<Integer,String> databaseIdToDrawId = loadAppTiersByEnvironment();
		loadConnectionsByEnvironment(databaseIdToDrawId);
	}

	/**
	 * Each connection's producer and consumer database ids are mapped to draw ids. If an end is
	 * not one of the environment's tiers, the map gives null and getApptier throws. Loaded
	 * connections get add mode false, so whether they can be deleted depends on the original
	 * application.
	 */
	private void loadConnectionsByEnvironment(HashMap<Integer,String> databaseIdToDrawId) throws PssInternalException {
		for (DbApptiersConnection dbConnection : m_dbEnvironment.getAppTiersConnections()) {			
			String producerId = databaseIdToDrawId.get(dbConnection.getProducer().getId());
			String consumerId = databaseIdToDrawId.get(dbConnection.getConsumer().getId());
			TierDetails producer = getApptier(producerId);
			TierDetails consumer = getApptier(consumerId);
			ConnectionDetails connection = new ConnectionDetails(producer, consumer, false);
			m_drawConnections.add(connection);
		}
	}

	/**
	 * Gives every tier a new random draw id and returns the database id to draw id map for
	 * connection loading.
	 */
	private HashMap<Integer, String> loadAppTiersByEnvironment() throws PssInternalException {
		HashMap<Integer,String> databaseIdToDrawId = new HashMap<>();
		m_drawApptiers = new HashMap<>();
		
		for (DbAppTier dbAppTier : m_dbEnvironment.getTiersSortedByOrder()) {
			TierDetails details = new TierDetails(dbAppTier);
			m_drawApptiers.put(details.getId(), details);
			databaseIdToDrawId.put(dbAppTier.getId(), details.getId());
		}
		return databaseIdToDrawId;
	}

	/**
	 * Tiers are written before connections, and each connection refers to its tiers by draw id.
	 */
	public Element toXml() throws PssInternalException {
		Element application = new Element("application");

		toXmlApptiers(application);
		toXmlConnections(application);
		
		return application;
	}

	private void toXmlConnections(Element application) throws PssInternalException {
		for (ConnectionDetails connection : m_drawConnections) {
			application.addContent(connection.toXml());
		}
	}

	private void toXmlApptiers(Element application) throws PssInternalException {
		for (TierDetails details : m_drawApptiers.values()) {
			application.addContent(details.toXml());
		}
	}

	/**
	 * Stores this object in the session under its class, where loadFromSession finds it on the
	 * next request.
	 */
	public void saveToSession(Element request) throws PssInternalException {
		GuiApi.getSession(request).setSessionObjectByClass(this);
	}

	public static ApplicationDraw loadFromSession(Element request) throws PssInternalException {
		Session session = GuiApi.getSession(request);
		return (ApplicationDraw) session.getSessionObject(ApplicationDraw.class, true);
	}
	
	public TechnologiesCodes getAvailableTechnologies() throws PssInternalException {
		TechnologiesCodes technologiesCodes = new TechnologiesCodes();
		
		// Loads every technology and keeps only those that isOkForAdd accepts.
		for (DbTechnology dbTechnology : DbTechnologies.loadAll()) {			
			TechnologyCode technologyCode = dbTechnology.getTechnologyCode();
			if (isOkForAdd(technologyCode)) {
				technologiesCodes.add(technologyCode);
			}
		}

		return technologiesCodes;
	}
	
	/**
	 * The order of the checks matters. An auto-added technology is always refused, even in
	 * show-all mode. Show-all skips the permission, proxy and template checks. Otherwise the user
	 * needs ADMINISTRATE_INSTALL on the technology, it must support the environment's database
	 * kind, and it must not be part of a template.
	 */
	private boolean isOkForAdd(TechnologyCode technologyCode) throws PssInternalException {
		if (technologyCode.isAutoAdded()) {
			return false;
		}

		if (AvailableTechnologies.isShowAll()) {
			return true;
		}
		
		if (!m_user.hasPermission(UserPermissionsManager.ADMINISTRATE_INSTALL, ResourceTypeTechnology.getInstance().getResourceById(technologyCode))) {
			return false;
		}

		if (!isOkForAddByProxy(technologyCode)) {
			return false;
		}
		
		if (technologyCode.isPartOfTemplate()) {
			return false;
		}
		
		return true;
	}
	
	private boolean isOkForAddByProxy(TechnologyCode technologyCode) throws PssInternalException {
		ProxyConfiguration proxy = new ProxyConfiguration(m_dbEnvironment.getProxy());
		
		// Any proxy that is not Oracle is checked for SQL Server support.
		if (proxy.isOracleEnvironment()) {
			if (!technologyCode.isSupportForPwOracle()) {
				return false;
			}
		}
		else {
			if (!technologyCode.isSupportForPwSqlServer()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds an unsaved tier: a resource text in the UI language gives the name, made unique among
	 * the drawn tiers. The TierDetails holds this same DbAppTier object, so the location set
	 * afterwards is the one it shows. The tier is placed before it is put in the map, so it is not
	 * compared with itself.
	 */
	public TierDetails addApptier(String technology, UiLanguage language) throws PssInternalException {
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
		String name = technologyCode.getResourceText(language);
		
		name = getAvailableName(name);
		DbAppTier dbAppTier = new DbAppTier();
		dbAppTier.setName(name);
		dbAppTier.setTechnology(technologyCode);
		TierDetails details = new TierDetails(dbAppTier);
		
		setApptierFreeLocation(dbAppTier);
		
		m_drawApptiers.put(details.getId(), details);
		return details;
	}

	/**
	 * Collects the DbAppTier of every drawn tier and places the new tier with a forward search.
	 */
	private void setApptierFreeLocation(DbAppTier dbAppTier) throws PssInternalException {
		DbAppTiers dbAppTiers = new DbAppTiers();
		for (TierDetails details : m_drawApptiers.values()) {
			dbAppTiers.add(details.getDbApptier());
		}
		setApptierFreeLocation(dbAppTier, dbAppTiers, true);
	}
	
	/**
	 * assigns a free location (X,Y < 100)
	 * @param tier
	 * @param existingTiers
	 * @param forward
	 * @throws PssInternalException
	 */
	public static void setApptierFreeLocation(InterfaceLocation tier, LinkedList<? extends InterfaceLocation> existingTiers, boolean forward) throws PssInternalException {
		// The grid has 5 columns and 3 rows. A forward search goes column by column from square
		// (0,0); a backward search goes from (4,2). The first square that overlaps no existing
		// tier wins. The tier being placed must not be in existingTiers, because at distance 0 it
		// overlaps itself and every square fails.
		if (forward) {
			for (int x = 0; x < APPTIERS_IN_WIDTH; x++) {
				for (int y = 0; y < APPTIERS_IN_HEIGHT; y++) {					
					if (setApptierFreeLocation(tier, existingTiers, x, y)) {
						return;
					}
				}
			}
		}
		else {
			for (int x = APPTIERS_IN_WIDTH - 1; x >= 0; x--) {
				for (int y = APPTIERS_IN_HEIGHT - 1; y >= 0; y--) {					
					if (setApptierFreeLocation(tier, existingTiers, x, y)) {
						return;
					}
				}
			}
		}		
		
		// All 15 squares are taken, so the tier falls back to (0,0), even though it overlaps.
		tier.setLocationX(0);
		tier.setLocationY(0);
	}

	/**
	 * places the tier in the given grid square; returns false if it overlaps an existing tier
	 */
	private static boolean setApptierFreeLocation(InterfaceLocation tier, LinkedList<? extends InterfaceLocation> existingTiers, int xSquare, int ySquare) throws PssInternalException {
		// The multiplication is done before the integer division. Column 2 gives x = 6 + 200/5 =
		// 46, and row 2 gives y = 200/3 = 66. Columns fall at x 6, 26, 46, 66, 86 and rows at y 0,
		// 33, 66.
		int x = 6 + (xSquare * 100 / APPTIERS_IN_WIDTH); 
		int y = ySquare * 100 / APPTIERS_IN_HEIGHT;
		tier.setLocationX(x);
		tier.setLocationY(y);
		
		// On failure the tier keeps the location it was tried at; the caller tries the next square
		// or resets it.
		for (InterfaceLocation existing : existingTiers) {
			if (isOverlapping(tier, existing)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Tiers overlap only when they are close on both axes.
	 */
	private static boolean isOverlapping(InterfaceLocation tier1, InterfaceLocation tier2) throws PssInternalException {
		if (!isOverlapping(tier1.getLocationX(), tier2.getLocationX(), APPTIERS_IN_WIDTH)) {
			return false;
		}
		
		if (!isOverlapping(tier1.getLocationY(), tier2.getLocationY(), APPTIERS_IN_HEIGHT)) {
			return false;
		}
		
		return true;
	}

	private static boolean isOverlapping(int position1, int position2, int amountPerSide) {
		// minimal distance: the size of a grid square minus a margin of 10
		int length = 100 / amountPerSide - 10; 
		// The thresholds are 100/5 - 10 = 10 for x and 100/3 - 10 = 23 for y. The test is strict,
		// so columns exactly 10 apart do not overlap.
		if (Math.abs(position2 - position1) < length) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Tries the name, then name_1, name_2 and so on. If "Web" and "Web_1" are taken, the result is
	 * "Web_2". The suffix always goes on the base name, and the comparison is case-sensitive. The
	 * loop ends because the set of tiers is finite.
	 */
	private String getAvailableName(String name) throws PssInternalException {
		String currentName = name;
		int suffix = 0;
		
		while (true) {
			boolean found = false;
			for (TierDetails details : m_drawApptiers.values()) {
				if (details.getDbApptier().getName().equals(currentName)) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				return currentName;
			}
			
			suffix++;
			currentName = name + "_" + suffix;
		}
	}

	/**
	 * Each apptier child must hold every mandatory field, but only its x and y are copied to the
	 * tier with the same id. An unknown id throws after the earlier children have already been
	 * applied.
	 */
	public void updateLocations(Element request) throws PssInternalException {
		Element application = XmlUtility.getChildMandatory(request, "application");
		for (Element apptier : XmlUtility.getChildren(application, "apptier")) {
			updateApptierLocation(apptier);
		}
	}

	/**
	 * A null id from an unmapped database id also ends in the not-found error.
	 */
	private TierDetails getApptier(String id) throws PssInternalException {
		TierDetails details = m_drawApptiers.get(id);
		if (details == null) {
			throw new InfraException(null, "apptier id " + id + " not found");
		}
		return details;
	}

	private void updateApptierLocation(Element apptier) throws PssInternalException {
		TierDetails details = new TierDetails(apptier);
		TierDetails existing = getApptier(details.getId());
		existing.updateLocation(details);
	}

	/**
	 * Tiers are saved first so that new tiers get their stored DbAppTier before connections are
	 * built from getDbApptier. Stored tiers the drawing no longer holds are removed through
	 * EntityTier, then connections are saved and the stored ones that were not saved are deleted.
	 */
	public void saveEnvironment() throws PssInternalException {
		DbAppTiers handledApptiers = saveApptiers();		
		deleteNotHandledApptiers(handledApptiers);
		DbApptiersConnections handledConnections = saveConnections();
		deleteNotHandledConnections(handledConnections);
	}

	private void deleteNotHandledConnections(DbApptiersConnections handledConnections) throws PssInternalException {
		for (DbApptiersConnection connection : m_dbEnvironment.getAppTiersConnections()) {
			if (handledConnections.contains(connection)) {
				continue;
			}
			connection.delete();
		}
	}

	private DbApptiersConnections saveConnections() throws PssInternalException {
		DbApptiersConnections handledConnections = new DbApptiersConnections();
		for (ConnectionDetails connection : m_drawConnections) {
			DbApptiersConnection dbApptiersConnection = connection.save();
			handledConnections.add(dbApptiersConnection);
		}
		
		return handledConnections;
	}

	private DbAppTiers saveApptiers() throws PssInternalException {
		DbAppTiers handledApptiers = new DbAppTiers();
		for (TierDetails details : m_drawApptiers.values()) {			
			DbAppTier handledApptier = details.save(m_dbEnvironment);
			handledApptiers.add(handledApptier);
		}
		
		return handledApptiers;
	}

	private void deleteNotHandledApptiers(DbAppTiers handledApptiers) throws PssInternalException {
		for (DbAppTier dbAppTier : m_dbEnvironment.getTiersSortedByOrder()) {
			if (handledApptiers.contains(dbAppTier)) {
				continue;
			}
			EntityTier entityAppTier = new EntityTier(dbAppTier);
			entityAppTier.remove(true);
		}
	}

	public void deleteApptier(String apptierId) throws PssInternalException {
		TierDetails details = getApptier(apptierId);
		// getApptier has just found this id, so the removal is expected to succeed. Connections
		// that use the tier are removed from the list.
		Iterator<ConnectionDetails> connections = m_drawConnections.iterator();
		while (connections.hasNext()) {
			ConnectionDetails connection = connections.next();
			// Every remaining key is tried as the other end, including apptierId itself, so a
			// connection with the tier at either end matches.
			for (String otherId : m_drawApptiers.keySet()) {
				if (connection.equals(apptierId, otherId) || connection.equals(otherId, apptierId)) {
					connections.remove();
					break;
				}
			}
		}
		// The tier is removed only after its connections are gone.
		if (m_drawApptiers.remove(details.getId()) == null) {
			throw new InfraException(null, "failed removing apptier " + details);
		}		
	}

	/**
	 * The duplicate-name check runs before TierDetails.rename validates and sets the name.
	 */
	public void renameApptier(String apptierId, String newName) throws PssInternalException {
		TierDetails details = getApptier(apptierId);		
		verifyNotExistingName(details, newName);
		details.rename(newName);
	}
	
	private void verifyNotExistingName(TierDetails renamed, String newName) throws InfraException, PssInternalException {
		for (TierDetails existing : m_drawApptiers.values()) {
			// The renamed tier is skipped, so keeping its own name is allowed.
			if (existing == renamed) {
				continue;
			}
			
			if (existing.getDbApptier().getName().equals(newName)) {
				InfraException e = new InfraException(11666, "already exists");
				e.setParameter("name", newName);
				throw e;
			}
		}	
	}

	public void addConnection(String producerId, String consumerId) throws PssInternalException {
		TierDetails producerDetails = getApptier(producerId);
		TierDetails consumerDetails = getApptier(consumerId);
		
		// Add mode marks the connection as created in this drawing, which makes it always
		// deletable.
		ConnectionDetails connection = new ConnectionDetails(producerDetails, consumerDetails, true);		
		m_drawConnections.add(connection);		
	}

	public void deleteConnection(String producerId, String consumerId) throws PssInternalException {
		ConnectionDetails connection = getConnection(producerId, consumerId);
		// ConnectionDetails does not override equals(Object), so this removes the exact instance
		// getConnection found.
		m_drawConnections.remove(connection);		
	}

	/**
	 * The match is on producer and consumer in that order, so a reversed pair is not found and
	 * throws.
	 */
	private ConnectionDetails getConnection(String producerId, String consumerId) throws PssInternalException {
		for (ConnectionDetails connection : m_drawConnections) {
			if (connection.equals(producerId, consumerId)) {
				return connection;
			}
		}
		
		throw new InfraException(null, "connection producer " + producerId + " consumer " + consumerId + " not found");
	}
	
}
