/*
 * Represents a dependency between a major and a minor instance, keyed by "majorId-minorId" and
 * stored with both translated ids and a proxy. Objects are built from the endpoints, with or
 * without explicit translated ids and proxy, or are filled by loadObject from a result row. Each
 * getter and setter calls load() before it touches its field. The five values written by
 * fillObjectProperties also serve as the id parameters, and cleanDeleted hands this class's
 * queries file to DatabaseObject.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbInstanceDependency extends DatabaseObjectKeyString {
	private static final String QUERIES_FILE = "in_db_instance_dependency.xml";

	public final static String MAJOR = "DEPENDENCY_MAJOR_INSTANCE";
	public final static String MINOR = "DEPENDENCY_MINOR_INSTANCE";
	public final static String MAJOR_TID = "DEPENDENCY_MAJOR_INSTANCE_TID";
	public final static String MINOR_TID = "DEPENDENCY_MINOR_INSTANCE_TID";
	public final static String PROXY = "DEPENDENCY_PROXY_ID";

	private DbInstance m_major;
	private DbInstance m_minor;
	private int m_majorTranslatedId;
	private int m_minorTranslatedId;
	private DbProxy m_proxy;

	public DbInstanceDependency(String id, boolean addMode) {
		super(id, addMode);
	}

	public DbInstanceDependency(DbInstance major, DbInstance minor, int majorTid, int minorTid, DbProxy proxy, boolean addMode) throws PssInternalException {
		// The key is the two ids joined by a dash, so major 3 and minor 8 give "3-8", and swapping
		// major and minor gives a different key.
		super(major.getId() + "-" + minor.getId(), addMode);
		m_major = major;
		m_minor = minor;
		m_proxy = proxy;
		m_majorTranslatedId = majorTid;
		m_minorTranslatedId = minorTid;
	}

	public DbInstanceDependency(DbInstance major, DbInstance minor, boolean addMode) throws PssInternalException {
		// Both translated ids come from their own endpoints, but the proxy is taken from the major
		// instance only.
		this(major, minor, major.getTranslatedId(), minor.getTranslatedId(), major.getProxy(), addMode);
	}

	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException {
		// DbInstanceAppTier binds only its two ids here, but this method passes all five values,
		// including the translated ids and the proxy, as the id parameters.
		this.fillObjectProperties(queryParameters, true);

	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(DbInstanceDependency.MAJOR, m_major.getId());
		properties.setParameter(DbInstanceDependency.MINOR, m_minor.getId());
		properties.setParameter(DbInstanceDependency.MAJOR_TID, m_majorTranslatedId);
		properties.setParameter(DbInstanceDependency.MINOR_TID, m_minorTranslatedId);
		properties.setParameter(DbInstanceDependency.PROXY, m_proxy.getId());
	}

	protected String getQueriesFile() {
		return DbInstanceDependency.QUERIES_FILE;
	}

	protected boolean isUpdatable() {
		return true;
	}

	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		String majorId = dbResult.get(DbInstanceDependency.MAJOR);
		// Each column is parsed with Integer.parseInt, so a missing or non-numeric value throws
		// NumberFormatException before the rest of the row is read.
		m_major = new DbInstance(Integer.parseInt(majorId), false);

		String minorId = dbResult.get(DbInstanceDependency.MINOR);
		m_minor = new DbInstance(Integer.parseInt(minorId), false);

		// This reads the MAJOR_TID column, holding the translated id of the major instance.
		String translatedMajorId = dbResult.get(DbInstanceDependency.MAJOR_TID);
		m_majorTranslatedId = Integer.parseInt(translatedMajorId);

		// This reads the MINOR_TID column, holding the translated id of the minor instance.
		String translatedMinorId = dbResult.get(DbInstanceDependency.MINOR_TID);
		m_minorTranslatedId = Integer.parseInt(translatedMinorId);

		int proxyId = Integer.parseInt(dbResult.get(DbInstanceDependency.PROXY));
		m_proxy = new DbProxy(proxyId, false);

		return true;
	}

	public DbInstance getMajorInstance() throws PssInternalException {
		this.load();

		return m_major;
	}

	public DbInstance getMinorInstance() throws PssInternalException {
		this.load();

		return m_minor;
	}

	public void setProxy(DbProxy dbProxy) throws PssInternalException {
		// load() runs before the assignment, so the new proxy is stored after any loading the
		// object does and not before it.
		this.load();
		m_proxy = dbProxy;
	}

	public DbProxy getProxy() throws PssInternalException {
		this.load();
		return m_proxy;
	}

	public void setMajorTranslatedId(int majorTranslatedId) throws PssInternalException {
		this.load();
		m_majorTranslatedId = majorTranslatedId;
	}

	public int getMajorTranslatedId() throws PssInternalException {
		this.load();
		return m_majorTranslatedId;
	}

	public void setMinorTranslatedId(int minorTranslatedId) throws PssInternalException {
		this.load();
		m_minorTranslatedId = minorTranslatedId;
	}

	public int getMinorTranslatedId() throws PssInternalException {
		this.load();
		return m_minorTranslatedId;
	}

	public static DbInstanceDependency load(DbInstance majorInstance, DbInstance minorInstance, boolean mandatory) throws PssInternalException {
		// The lookup object is built with addMode false and takes its translated ids and proxy
		// from the endpoints. The result of loadObjectFromDb is cast back to this class.
		DbInstanceDependency dbInstanceDependency = new DbInstanceDependency(majorInstance, minorInstance, false);
		return (DbInstanceDependency) dbInstanceDependency.loadObjectFromDb(mandatory);
	}

	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(DbInstanceDependency.QUERIES_FILE);
	}
}
