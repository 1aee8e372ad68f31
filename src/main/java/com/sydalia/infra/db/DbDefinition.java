/*
 * Abstract base for definitions that carry a name, an owning proxy id and a deleted flag.
 * Subclasses supply the column names, the query file and their rules. Beyond plain persistence, it
 * keeps per-proxy translated ids in step: updateTranslations ensures that a DbProxyTranslatedId
 * exists for the definition and for each non-deleted rule on every proxy the definition applies
 * to, and deleteTranslations removes them from the other proxies. Entity types are recorded under
 * the runtime class's simple name, so each subclass and each rule class has its own id space.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.List;

/**
 * A common definition.
 */
public abstract class DbDefinition extends DatabaseObjectKeyInteger {
	/** Name */
	private String m_name;

	/** Proxy Id */
	private int m_proxyId;

	protected boolean m_deleted;

	public DbDefinition(HashMap<String, String> row, String prefix)	throws PssInternalException {
		super(row, prefix);
	}

	public DbDefinition() throws PssInternalException {
	}

	public DbDefinition(int id,boolean addMode) {
		super(id, addMode);
	}

	/** Get id field name */
	abstract protected String getIdFieldName();

	/** Name field name */
	abstract protected String getNameFieldName();

	/** Proxy id field name */
	abstract protected String getProxyIdFieldName();

	/** Get query file name */
	abstract protected String getQueryFileName();

	abstract protected String getDeletedFieldName();

	@Override
	protected boolean isUpdatable() {
		return true;
	}

	@Override
	protected String getQueriesFile() {
		return getQueryFileName();
	}

	@Override
	protected String getIdField() {
		return getIdFieldName();
	}

	@Override
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion majorVersionChanged) throws PssInternalException {

		m_name = dbResult.get(getNameFieldName());
		m_proxyId = Integer.parseInt(dbResult.get(getProxyIdFieldName()));
		// Only the exact string "T" counts as deleted; "F", null or any other value reads as
		// false, and fillObjectProperties writes back "T" or "F".
		m_deleted = "T".equals(dbResult.get(getDeletedFieldName()));
		return true;
	}

	@Override
	protected void fillObjectProperties(Parameters properties,	boolean isForDb) throws PssInternalException {

		properties.setParameter(getNameFieldName(), m_name);
		properties.setParameter(getProxyIdFieldName(), m_proxyId);
		properties.setParameter(getDeletedFieldName(), m_deleted ? "T" : "F");
	}

	/** Set Name */
	public void setName(String name) throws PssInternalException {
		load();
		m_name = name;
	}

	/** Name of definition */
	public String getName() throws PssInternalException {
		load();
		return m_name;
	}

	/** Set proxy id */
	public void setProxyId(int dbProxyId) throws PssInternalException {
		load();
		m_proxyId = dbProxyId;
	}

	public int getProxyId() throws PssInternalException {
		load();
		return m_proxyId;
	}


	public void deleteDefinition() throws PssInternalException {
		// Rules not already flagged deleted are deleted first, and then the definition itself.
		for (DbDefinitionRule rule : getRules(false)) {
			rule.delete();
		}
		delete();
	}

	public abstract List<DbDefinitionRule> getRules(boolean includeDeleted) throws PssInternalException;

	public boolean getDeleted() throws PssInternalException {
		load();
		return m_deleted;
	}


	private void addTranslationIdToRules(DbProxy proxy) throws PssInternalException {
		for (DbDefinitionRule rule : getRules(false)) {
			addTranslationId(proxy, rule.getId(), rule.getClass().getSimpleName());
		}
	}

	private void addTranslationId(DbProxy proxy,int id, String entityType) throws PssInternalException {
		// A translation is created only when none exists for this proxy, id and type, so repeated
		// calls add no duplicates; a new one takes the next HsqldbSequence counter value as its
		// proxy-side id.
		DbProxyTranslatedId existingId = DbProxyTranslatedId.load(proxy,id, entityType, false);
		if (existingId == null) {
			DbProxyTranslatedId newId = new DbProxyTranslatedId(proxy, id, entityType, true);
			newId.setIdProxy(HsqldbSequence.getCounter());
			newId.add();
		}
	}

	public void updateTranslations(DbProxies allProxies) throws PssInternalException {
		int proxyId = getProxyId();
		String entityType = getClass().getSimpleName();
		// A caller working through many definitions can pass the proxy list once; with null, this
		// method loads all proxies itself.
		if (allProxies == null)
			allProxies = DbProxies.loadAll(false);

		// A definition owned by PROXY_ALL_ID gets translations on every proxy. Otherwise,
		// translations on the other proxies are removed first while the owner's are kept, and then
		// the owner's are ensured. For example, moving a definition from proxy 2 to proxy 5 drops
		// its ids on proxy 2 and adds them on proxy 5.
		if (proxyId == DbProxy.PROXY_ALL_ID) {
			for (DbProxy proxy: allProxies) {
				addTranslationId(proxy, getId(), entityType);
				addTranslationIdToRules(proxy);
			}
		} else {
			deleteTranslations(allProxies, proxyId);
			DbProxy proxy = new DbProxy(proxyId, false);
			addTranslationId(proxy, getId(), entityType);
			addTranslationIdToRules(proxy);
		}
	}

	public void deleteTranslations(DbProxies allProxies, Integer keepProxyId) throws PssInternalException {
		String entityType = getClass().getSimpleName();
		if (allProxies == null)
			allProxies = DbProxies.loadAll(false);
		// Rules are fetched including deleted ones, unlike when translations are added, so the
		// translations of rules already flagged deleted are removed too.
		for (DbDefinitionRule rule: getRules(true)) {
			rule.deleteTranslations(allProxies, keepProxyId);
		}
		for (DbProxy proxy: allProxies) {
			// With a null keepProxyId, the translations are removed from every proxy.
			if (keepProxyId != null && proxy.getId() == keepProxyId)
				continue;
			DbProxyTranslatedId id = DbProxyTranslatedId.load(proxy, getId(), entityType, false);
			if (id != null)
				id.delete();
		}
	}
}
