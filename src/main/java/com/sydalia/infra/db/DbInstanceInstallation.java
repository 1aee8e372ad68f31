/*
 * Represents the link between an instance and an installation, keyed by
 * "instanceId-installationId" and stored with both translated ids and a proxy. Objects are built
 * from the endpoints or are filled by loadObject from a result row, and both getters call load()
 * first. This class overrides getQueryById to bind the instance and installation objects
 * themselves through QuickBind. addFieldsForComplexId reuses fillObjectProperties, so all five
 * values serve as id parameters.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbInstanceInstallation extends DatabaseObjectKeyString {
	private static final String QUERIES_FILE = "in_db_instance_installation.xml";

	public final static String INSTANCE = "CONNECTION_INSTANCE";
	public final static String TINSTANCE = "CONNECTION_TINSTANCE";
	public final static String INSTALLATION = "CONNECTION_INSTALLATION";
	public final static String TINSTALLATION = "CONNECTION_TINSTALLATION";
	/**
	 * The proxy column is named PROXY, not CONNECTION_PROXY as it is in DbInstanceAppTier.
	 */
	public final static String PROXY = "PROXY";

	private DbInstance m_instance;
	private DbInstallation m_installation;
	private int m_instanceTranslatedId;
	private int m_installationTranslatedId;
	private DbProxy m_proxy;

	public DbInstanceInstallation(String id, boolean addMode) {
		super(id, addMode);
	}

	public DbInstanceInstallation(DbInstance instance, DbInstallation installation, int instanceTranslatedId, int installationTranslatedId, DbProxy proxy, boolean addMode) {
		// The key joins the ids with a dash, so instance 5 and installation 9 give "5-9". The
		// translated ids and the proxy are stored as given, without being read from the endpoints.
		super(instance.getId() + "-" + installation.getId(), addMode);

		m_instance = instance;
		m_instanceTranslatedId = instanceTranslatedId;
		m_installation = installation;
		m_installationTranslatedId = installationTranslatedId;
		m_proxy = proxy;
	}

	public DbInstanceInstallation(DbInstance instance, DbInstallation installation, boolean addMode) throws PssInternalException {
		// Each translated id comes from its own endpoint, while the proxy is taken from the
		// instance, not from the installation.
		this(instance, installation, instance.getTranslatedId(), installation.getTranslatedId(), instance.getProxy(), addMode);
	}

	protected void addFieldsForComplexId(Parameters queryParameters) throws PssInternalException {
		this.fillObjectProperties(queryParameters, true);
	}

	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		properties.setParameter(DbInstanceInstallation.INSTANCE, m_instance.getId());
		properties.setParameter(DbInstanceInstallation.TINSTANCE, m_instanceTranslatedId);
		properties.setParameter(DbInstanceInstallation.INSTALLATION, m_installation.getId());
		properties.setParameter(DbInstanceInstallation.TINSTALLATION, m_installationTranslatedId);
		properties.setParameter(DbInstanceInstallation.PROXY, m_proxy.getId());
	}

	protected I3DbQuery getQueryById(String name) throws PssInternalException {
		QuickBind bind = new QuickBind();
		// The query binds the instance and installation objects, in that order, and not the string
		// key passed to the base constructor.
		bind.add(m_instance);
		bind.add(m_installation);

		I3DbQuery query = new I3DbQuery(name, DbInstanceInstallation.QUERIES_FILE, bind.getVariables());

		return query;
	}

	protected String getQueriesFile() {
		return DbInstanceInstallation.QUERIES_FILE;
	}

	protected boolean isUpdatable() {
		return true;
	}

	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
		String installationId = dbResult.get(DbInstanceInstallation.INSTALLATION);
		// Endpoints are recreated as id-only objects with addMode false. Each id column goes
		// through Integer.parseInt, so a missing or non-numeric value throws
		// NumberFormatException.
		m_installation = new DbInstallation(Integer.parseInt(installationId), false);

		String instanceId = dbResult.get(DbInstanceInstallation.INSTANCE);
		m_instance = new DbInstance(Integer.parseInt(instanceId), false);

		String installationTranslatedId = dbResult.get(DbInstanceInstallation.TINSTALLATION);
		m_installationTranslatedId = Integer.parseInt(installationTranslatedId);

		String instanceTranslatedId = dbResult.get(DbInstanceInstallation.TINSTANCE);
		m_instanceTranslatedId = Integer.parseInt(instanceTranslatedId);

		int proxyId = Integer.parseInt(dbResult.get(DbInstanceInstallation.PROXY));
		m_proxy = new DbProxy(proxyId, false);

		return true;
	}

	public DbInstallation getInstallation() throws PssInternalException {
		this.load();

		return m_installation;
	}

	public DbInstance getInstance() throws PssInternalException {
		this.load();

		return m_instance;
	}

	public static DbInstanceInstallation load(DbInstance dbInstance, DbInstallation dbInstallation, boolean mandatory) throws PssInternalException {
		// A key-only lookup object is built with addMode false, and the result of
		// loadObjectFromDb, governed by mandatory, is cast back to this class.
		DbInstanceInstallation dbInstanceInstallation = new DbInstanceInstallation(dbInstance, dbInstallation, false);
		return (DbInstanceInstallation) dbInstanceInstallation.loadObjectFromDb(mandatory);
	}

	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(DbInstanceInstallation.QUERIES_FILE);
	}
}
