/*
 * Represents one link between an instance and an app tier as a stored record keyed by the string
 * "instanceId-apptierId". Objects are built from the two endpoints or from a query row, or are
 * filled by loadObject from a database result, and every getter calls load() before reading its
 * field. fillObjectProperties writes the ids, their translated ids, the app tier's proxy and a
 * deleted indication, while addFieldsForComplexId supplies only the two ids. cleanDeleted hands
 * this class's queries file to DatabaseObject.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbInstanceAppTier extends DatabaseObjectKeyString {
	private static final String QUERIES_FILE = "in_db_instance_apptier.xml";

	public final static String INSTANCE = "CONNECTION_INSTANCE";
	public final static String TINSTANCE = "CONNECTION_TINSTANCE";
	public final static String APPTIER = "CONNECTION_APPTIER";
	public final static String TAPPTIER = "CONNECTION_TAPPTIER";
	public final static String PROXY = "CONNECTION_PROXY";
	private final static String DELETED = "CONNECTION_DELETED";

	private DbInstance m_instance;
	private DbAppTier m_apptier;
	private boolean m_deleted;

	public DbInstanceAppTier(String id, boolean addMode) {
		super(id, addMode);
	}

	public DbInstanceAppTier(DbInstance instance, DbAppTier apptier, boolean addMode) throws PssInternalException {
		// The key joins the two ids with a dash, so instance 7 and app tier 12 give "7-12"; the
		// row constructor builds the same form.
		super(instance.getId() + "-" + apptier.getId(), addMode);
		m_instance = instance;
		m_apptier = apptier;
	}

	public DbInstanceAppTier(HashMap<String, String> row) throws PssInternalException {
		super(row, "");

		// Both endpoints are read from the same row, so that row must carry the columns each of
		// their row constructors reads. The key is set only after both endpoints exist because it
		// is built from their ids.
		m_instance = new DbInstance(row, "");
		m_apptier = new DbAppTier(row);

		this.setKey(m_instance.getId() + "-" + m_apptier.getId());
	}

	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException {
		queryParameters.setParameter(DbInstanceAppTier.INSTANCE, m_instance.getId());
		queryParameters.setParameter(DbInstanceAppTier.APPTIER, m_apptier.getId());
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(DbInstanceAppTier.INSTANCE, m_instance.getId());
		properties.setParameter(DbInstanceAppTier.TINSTANCE, m_instance.getTranslatedId());
		properties.setParameter(DbInstanceAppTier.APPTIER, m_apptier.getId());
		properties.setParameter(DbInstanceAppTier.TAPPTIER, m_apptier.getTranslatedId());
		// The proxy stored with the link is taken from the app tier, not from the instance.
		properties.setParameter(DbInstanceAppTier.PROXY, m_apptier.getProxy().getId());
		properties.setParameter(DbInstanceAppTier.DELETED, DbField.toIndication(m_deleted));
	}

	protected String getQueriesFile() {
		return DbInstanceAppTier.QUERIES_FILE;
	}

	protected boolean isUpdatable() {
		return true;
	}

	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		String apptierId = dbResult.get(DbInstanceAppTier.APPTIER);
		// Endpoints are rebuilt as id-only objects with addMode false, and a missing or
		// non-numeric id column makes Integer.parseInt throw NumberFormatException.
		m_apptier = new DbAppTier(Integer.parseInt(apptierId), false);

		String instanceId = dbResult.get(DbInstanceAppTier.INSTANCE);
		m_instance = new DbInstance(Integer.parseInt(instanceId), false);

		String deleted = dbResult.get(DbInstanceAppTier.DELETED);
		m_deleted = new DbField(deleted).getIndication();

		return true;
	}

	public DbAppTier getAppTier() throws PssInternalException {
		this.load();

		return m_apptier;
	}

	public DbInstance getInstance() throws PssInternalException {
		this.load();

		return m_instance;
	}

	public boolean getIsDeleted() throws PssInternalException {
		this.load();

		return m_deleted;
	}

	public static DbInstanceAppTier load(DbInstance dbInstance, DbAppTier dbApptier, boolean mandatory) throws PssInternalException {
		DbInstanceAppTier dbInstanceApptier = new DbInstanceAppTier(dbInstance, dbApptier, false);
		// A key-only lookup object is built with addMode false, and the result of
		// loadObjectFromDb, governed by mandatory, is cast back to this class.
		return (DbInstanceAppTier) dbInstanceApptier.loadObjectFromDb(mandatory);
	}

	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(DbInstanceAppTier.QUERIES_FILE);
	}
}
