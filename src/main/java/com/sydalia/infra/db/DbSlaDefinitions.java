/*
 * Loads lists of SLA definitions through named queries in "in_db_slas.xml" and validates new rule
 * values. Each loader fills Parameters and hands them to loadByQuery, which builds one
 * DbSlaDefinition per row. validateRule checks a rule value against the length limit, then uses
 * the single-definition finders to see whether another definition with the same entity,
 * technology, type and activity type already claims it.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

/**
 * Sla as read from a DB
 * 
 */
public class DbSlaDefinitions extends LinkedList<DbSlaDefinition>
{
	private static final String QUERIES_FILE = "in_db_slas.xml";
	
	/**
	 * Upper bound on the length of a rule value; validateRule checks it before running any query.
	 */
	private static final int RULE_NAME_MAX_LENGTH = 1024;

	/**
	 * Get all SLAs by a given query
	 * 
	 * @param queryName
	 * @return list of SLAs
	 * @throws PssInternalException
	 */
	private static DbSlaDefinitions loadByQuery(String queryName, Parameters parameters) throws PssInternalException
	{
		// Each row's column map is passed with an empty prefix, and rows are added in query order.
		DbSlaDefinitions dbslas = new DbSlaDefinitions();
		I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);

		while (query.skipToNextRow())
		{
			DbSlaDefinition sla = new DbSlaDefinition(query.getCurrentRowValues(), "");
			dbslas.add(sla);
		}

		return dbslas;
	}

	/**
	 * returns list of all SLAs
	 * @param includingDeleted if true then deleted SLA's are included, otherwise only non-deleted are included
	 * @throws PssInternalException
	 */
	public static DbSlaDefinitions loadAll(boolean includingDeleted) throws PssInternalException
	{
		String queryName;
		if (includingDeleted)
		{
			queryName = "GetAllIncludingDeleted";
		}
		else
		{
			queryName = "GetAll";
		}
		
		// This query is run with null parameters.
		return loadByQuery(queryName, null);
	}

	public static DbSlaDefinitions loadByProxy(DbProxy dbProxy) throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(DbSlaDefinition.PROXY, dbProxy.getId());
		return loadByQuery("GetByProxy", parameters);
	}

	public static DbSlaDefinitions loadByTechnologyTypeAndEntity(TechnologyCode technologyCode, String type, String entity)
			throws PssInternalException
	{
		Parameters parameters = new Parameters();
		parameters.setParameter(DbSlaDefinition.TECHNOLOGY_CODE, technologyCode.getCode());
		parameters.setParameter(DbSlaDefinition.SLA_TYPE, type);
		parameters.setParameter(DbSlaDefinition.ENTITY_ID, entity);
		return loadByQuery("GetByTechnologyTypeAndEntity", parameters);
	}

	public static void validateRule(Integer definitionId, int proxyId, String definitionEntity, String definitionTech,
			String definitionSlaType, String definitionActivityType, String ruleValue) throws PssInternalException
	{
		// The length check comes first, so an overlong value fails with the too-long error and
		// never reaches the database.
		if (ruleValue.length() > RULE_NAME_MAX_LENGTH)
		{
			throw DbGroupDefinitions.getTooLongError(ruleValue, RULE_NAME_MAX_LENGTH);
		}
		
		List<Integer> definitionsIds = new LinkedList<Integer>();
		// proxy id -1 stands for definitions of all proxies
		if (proxyId == DbProxy.PROXY_ALL_ID)
		{
			definitionsIds.addAll(DbSlaDefinition.findByEntityTechTypeAndRuleValue(definitionEntity, definitionTech, definitionSlaType, definitionActivityType,
					ruleValue));
		}
		else
		{			
			// For a specific proxy, matches under that proxy and under the all-proxies id are both
			// collected. A value already claimed by an all-proxies definition therefore conflicts
			// with one for a single proxy.
			definitionsIds.addAll(DbSlaDefinition.findByProxyEntityTechTypeAndRuleValue(proxyId, definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue));
			definitionsIds.addAll(DbSlaDefinition.findByProxyEntityTechTypeAndRuleValue(DbProxy.PROXY_ALL_ID, definitionEntity, definitionTech, definitionSlaType, definitionActivityType, ruleValue));
		}

		// A conflict is reported for more than one hit, or for a single hit that is not
		// definitionId. Editing definition 12 with hits [12] passes, while [30] or [12, 30] fail.
		// definitionId.intValue() autoboxes back to Integer, so this is contains(Object), and it
		// must be non-null whenever exactly one hit is found.
		if (definitionsIds.size() > 1 || (definitionsIds.size() > 0 && !definitionsIds.contains(definitionId.intValue())))
		{
			// The error names the first hit, loaded with mandatory=true, which can be definitionId
			// itself when several hits exist.
			String definitionName = DbSlaDefinition.loadById(definitionsIds.get(0), true).getName();
			throw DbGroupDefinitions.getAlreadyIncludedError(ruleValue, definitionName, "clause");
		}
	}
}
