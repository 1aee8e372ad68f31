/*
 * Persists a group definition, which adds an entity and a technology, stored in the GROUP_SOURCE
 * column, to the DbDefinition columns. Static finders run named queries from in_db_group.xml.
 * Loading and saving go through the base class: loadObject reads the two extra columns after the
 * base reads its own, and fillObjectProperties writes them after the base. Most finders return
 * ids; loadByName turns a name into an id and then calls loadById, which builds an instance with
 * only the id and asks the base class to load it. A RetrieverException from a query is rethrown as
 * a DatabaseException naming the search values.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class DbGroupDefinition extends DbDefinition{
	private static final String QUERIES_FILE = "in_db_group.xml";

	public static final String	ID		= "GROUP_ID";
	public static final String	PROXY	= "GROUP_PROXY";
	
	private static final String NAME = "GROUP_NAME";
	public static final String	ENTITY	= "GROUP_ENTITY";
	public static final String	TECHNOLOGY	= "GROUP_SOURCE";
	private static final String DELETED = "GROUP_DELETED";
	
	/**
	 * Taken from the GROUP_ENTITY column on load and written back under the same key; null until
	 * it is loaded or set.
	 */
	private String m_entity;
	
	private String m_technology;
	
	public DbGroupDefinition(
			HashMap<String, String> row,
			String prefix) throws PssInternalException {
		super(row, prefix);
	}

	public DbGroupDefinition() throws PssInternalException {
		super();
	}

	public DbGroupDefinition(int id, boolean addMode) {
		super(id, addMode);
	}

	/**
	 * Base properties are filled first, then the two group columns under the same keys loadObject
	 * reads, so a saved group reloads with the same entity and technology.
	 */
	protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {
		super.fillObjectProperties(properties, isForDb);
		properties.setParameter(ENTITY, m_entity);
		properties.setParameter(TECHNOLOGY, m_technology);
	}
	
	/**
	 * Always reports success; a column missing from the row leaves its field null, since
	 * HashMap.get returns null for an absent key.
	 */
	protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion)
		throws PssInternalException {
			super.loadObject(dbResult, fromVersion);
			m_technology = dbResult.get(TECHNOLOGY);
			m_entity=dbResult.get(ENTITY);
			return true;
	}
	
	/**
	 * Returns null when the query gives no row; only the first row is read, so if several groups
	 * share a name, whichever row the query returns first wins. new Integer throws
	 * NumberFormatException when the id text is not numeric.
	 */
	private static Integer findIdByName(String name) throws PssInternalException {
			try {
					Parameters queryParameters = new Parameters();
					queryParameters.setParameter(NAME, name);
					I3DbQuery query = new I3DbQuery("GetGroupIdByName", QUERIES_FILE, queryParameters);
					if (!query.skipToNextRow()) {
							return null;
					}
					String id = query.getCurrentRowColumnValue(ID);
					return new Integer(id);
			} catch (RetrieverException e) {
					throw new DatabaseException(e, "error loading Group by name (" + name + ")");
			} 
	}

	/**
	 * The mandatory flag only decides between throwing error 17595 and returning null; the
	 * returned object is loaded from the database like loadById.
	 */
	public static DbGroupDefinition loadByName(String name, boolean mandatory) throws PssInternalException {
		// A name with no group fails with the name stored under the "server" parameter of the
		// error.
		Integer id = findIdByName(name);
		if (id == null) {
				if (mandatory) {
						DatabaseException e = new DatabaseException(null, "Group not found");
						e.setErrorNumber(17595); 
						e.setParameter("server", name); 
						throw e;
				} else {
						return null;
				}
		}
		// mandatory is passed on, so the same flag also governs the load by id.
		return loadById(id.intValue(), mandatory);
	}	
	

	/**
	 * Returns the id of the first group matching proxy, name, entity and source, or null when no
	 * row matches.
	 */
	public static Integer loadByProxyNameEntityAndSource(
		DbProxy proxy, String name, String entity,
		String source, boolean mandatory) throws PssInternalException {
		try {
				Parameters queryParameters = new Parameters();
				queryParameters.setParameter(NAME, name);
				queryParameters.setParameter(ENTITY, entity);
				queryParameters.setParameter(TECHNOLOGY, source);
				queryParameters.setParameter(PROXY, proxy.getId());
				
				I3DbQuery query = new I3DbQuery("GetGroupIdByProxyNameEntityAndSource", QUERIES_FILE, queryParameters);
				if (!query.skipToNextRow()) {
						return null;
				}
				String id = query.getCurrentRowColumnValue(ID);
				return new Integer(id);
		} catch (RetrieverException e) {
				throw new DatabaseException(e, "error loading Group by name (" + name + ")");
		}
	}

	/**
	 * Builds an instance holding only the id and lets the base class fill it from the database,
	 * passing mandatory through to that load.
	 */
	public static DbGroupDefinition loadById(int id, boolean mandatory) throws PssInternalException {
		DbGroupDefinition group = new DbGroupDefinition(id, false);
		return (DbGroupDefinition)group.loadObjectFromDb(mandatory);
	}
	
	/**
	 * These overrides give the base class the column names and query file that belong to groups.
	 */
	protected String getIdFieldName() {
		return ID;
	}

	@Override
	protected String getNameFieldName() {
		return NAME;
	}

	@Override
	protected String getProxyIdFieldName() {
		return PROXY;
	}

	@Override
	protected String getQueryFileName() {
		return QUERIES_FILE;
	}

	@Override
	protected String getDeletedFieldName() {
		return DELETED;
	}

	/**
	 * Copies the group-specific rules into a list of the base rule type; a group with no rules
	 * gives an empty list.
	 */
	public List<DbDefinitionRule> getRules(boolean includeDeleted) throws PssInternalException {
		DbGroupRules rules = DbGroupRules.loadByDefinitionId(getId(), includeDeleted);
		List<DbDefinitionRule> definitionRules = new LinkedList<DbDefinitionRule>();
		for (DbGroupRule rule : rules) {
			definitionRules.add(rule);
		}
		return definitionRules;
	}
	
	/**
	 * Returns the ids of groups whose entity, source and rule value match, with no proxy passed to
	 * the query. Each id is parsed with Integer.valueOf, so a missing or non-numeric GROUP_ID
	 * throws NumberFormatException.
	 */
	public static Collection<? extends Integer> findByEntitySourceAndRuleValue(
		String definitionEntity, String definitionSource,
		String ruleValue) throws PssInternalException{
		try {
			List<Integer> definitionIds = new LinkedList<Integer>();
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(ENTITY, definitionEntity);
			queryParameters.setParameter(TECHNOLOGY, definitionSource);
			queryParameters.setParameter(DbGroupRule.RULE, ruleValue);
			I3DbQuery query = new I3DbQuery("GetGroupIdByEntitySourceAndRuleValue", QUERIES_FILE, queryParameters);
			List<?> rows = I3DbQuery.getListOfRows(query.getResult());
			for (Object row : rows) {
					// Each row is a JDOM Element with one child per column, so the id is read as
					// the child text.
					String id = ((Element) row).getChildText(ID);
					definitionIds.add(Integer.valueOf(id));
			}
			return definitionIds;
		} catch (RetrieverException e) {
				throw new DatabaseException(e, "error loading Sla by Entity, Source And RuleValue (" + definitionEntity + "/"+ definitionSource + "/" + ruleValue + ")");
		} 
	}

	/**
	 * Same as the method above but with the proxy id added as a query parameter; validateRule
	 * calls it once for a given proxy and once for PROXY_ALL_ID.
	 */
	public static Collection<? extends Integer> findByProxyEntityTechTypeAndRuleValue(
		int proxyId, String definitionEntity,
		String definitionSource, String ruleValue) throws PssInternalException {

		try {
			List<Integer> definitionIds = new LinkedList<Integer>();
			Parameters queryParameters = new Parameters();
			queryParameters.setParameter(PROXY, proxyId);
			queryParameters.setParameter(ENTITY, definitionEntity);
			queryParameters.setParameter(TECHNOLOGY, definitionSource);
			queryParameters.setParameter(DbGroupRule.RULE, ruleValue);
			I3DbQuery query = new I3DbQuery("GetGroupIdByProxyEntitySourceAndRuleValue", QUERIES_FILE, queryParameters);
			List<?> rows = I3DbQuery.getListOfRows(query.getResult());
			for (Object row : rows) {
					String id = ((Element) row).getChildText(ID);
					definitionIds.add(Integer.valueOf(id));
			}
			return definitionIds;
		} catch (RetrieverException e) {
				throw new DatabaseException(e, "error loading Sla by Proxy, Entity, Source And RuleValue (" + proxyId + "/" + definitionEntity + "/"+ definitionSource + "/" + ruleValue + ")");
		} 
	}
	
	public String getEntity(){
		return m_entity;
	}
	
	public String getTechnology(){
		return m_technology;
	}

	public void setEntity(String entity) {
		m_entity = entity;
	}

	public void setTechnology(String technology) {
		m_technology = technology;
		
	}

	/**
	 * Delegates to the shared purge in DatabaseObject, keyed by this class's query file.
	 */
	public static void cleanDeleted() throws PssInternalException {
		DatabaseObject.cleanDeleted(QUERIES_FILE);
	}

}
