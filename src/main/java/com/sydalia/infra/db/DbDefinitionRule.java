/*
 * Abstract base for a rule that belongs to a definition. It stores the definition id and a deleted
 * flag under column names that each subclass supplies, together with its id column and query file.
 * Its deleteTranslations drops the rule's DbProxyTranslatedId entries, keyed by the subclass's
 * simple name, from every proxy except the one to keep; DbDefinition calls it for each of its
 * rules.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public abstract class DbDefinitionRule extends DatabaseObjectKeyInteger {

    /** Definition id. */
    private Integer m_definitionId;

    protected boolean m_deleted;

	public DbDefinitionRule(HashMap<String, String> row, String prefix)	throws PssInternalException {
		super(row, prefix);
	}

	public DbDefinitionRule() throws PssInternalException {
	}

	public DbDefinitionRule(int id, boolean addMode) {
		super(id, addMode);
	}

	abstract protected String getIdFieldName();

	abstract protected String getDefinitionIdFieldName();

	abstract protected String getQueryFileName();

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
        // Integer.valueOf throws NumberFormatException if the definition id column is missing or
        // not numeric.
        m_definitionId = Integer.valueOf(dbResult.get(getDefinitionIdFieldName()));
		// Only "T" marks the rule deleted; any other value, null included, reads as false.
		m_deleted = "T".equals(dbResult.get(getDeletedFieldName()));
	    return true;
	}

	protected abstract String getDeletedFieldName();

	@Override
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		// intValue() needs m_definitionId to be set before saving; a null id throws here.
		properties.setParameter(getDefinitionIdFieldName(), m_definitionId.intValue());
		properties.setParameter(getDeletedFieldName(), m_deleted ? "T" : "F");
	}

	/** Get definition id for the rule. */
	public Integer getDefinitionId() throws PssInternalException {
		load();
        return m_definitionId;
    }

	/** Set definition id */
	public void setDefinitionId(Integer id) throws PssInternalException {
		load();
		m_definitionId = id;
	}

	/** get deleted flag */
	public boolean getDeleted() throws PssInternalException {
		load();
		return m_deleted;
	}


	public void deleteTranslations(DbProxies allProxies, Integer keepProxyId) throws PssInternalException {
		String entityType = getClass().getSimpleName();
		if (allProxies == null)
			allProxies = DbProxies.loadAll(false);
		// With a null keepProxyId, the entry is removed on every proxy; otherwise the proxy whose
		// id matches is skipped.
		for (DbProxy proxy: allProxies) {
			if (keepProxyId != null && proxy.getId() == keepProxyId)
				continue;
			DbProxyTranslatedId id = DbProxyTranslatedId.load(proxy, getId(), entityType, false);
			if (id != null)
				id.delete();
		}
	}
}
