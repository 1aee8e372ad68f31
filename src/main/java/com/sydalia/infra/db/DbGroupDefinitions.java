/*
 * Loads lists of group definitions and checks that a rule value is not already claimed by another
 * group. The loaders run named queries from in_db_groups.xml and wrap each row with an empty
 * column prefix. validateRule collects the ids of groups whose rule already matches the value. It
 * throws a parameterised InfraException when the value belongs to a group other than the one being
 * edited.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class DbGroupDefinitions extends LinkedList<DbGroupDefinition> {
	private static final String QUERIES_FILE = "in_db_groups.xml";
	private static final int RULE_NAME_MAX_LENGTH = 4000;

	/**
	 * The deleted flag is checked on each loaded group, so with includeDeleted false any deleted
	 * row GetAll returns is skipped.
	 */
	public static DbGroupDefinitions loadAll(boolean includeDeleted) throws PssInternalException{
		DbGroupDefinitions dbgroups = new DbGroupDefinitions(); 
		I3DbQuery query = new I3DbQuery("GetAll", QUERIES_FILE);
		while (query.skipToNextRow()) {
			DbGroupDefinition group = new DbGroupDefinition(query.getCurrentRowValues(), "");
			if (!includeDeleted && group.getDeleted()){
				continue;
			}
			dbgroups.add(group);
		}
		return dbgroups;
	}

	public static DbGroupDefinitions loadByProxy(DbProxy dbProxy) throws PssInternalException {
		DbGroupDefinitions dbGroups = new DbGroupDefinitions();
		Parameters parameters = new Parameters();
		parameters.setParameter(DbGroupDefinition.PROXY, dbProxy.getId());
		I3DbQuery query = new I3DbQuery("GetByProxy", QUERIES_FILE, parameters);
		while (query.skipToNextRow()) {
			DbGroupDefinition group = new DbGroupDefinition(query.getCurrentRowValues(), "");
			dbGroups.add(group);
		}
		return dbGroups;
	}

	/**
	 * Length is checked before any query, so oversized values fail without database work; exactly
	 * 4000 characters passes, and a null ruleValue throws NullPointerException.
	 */
	public static void validateRule(Integer definitionId,
		int proxyId, String definitionEntity, String definitionSource,
		String ruleValue) throws PssInternalException {
		if (ruleValue.length() > RULE_NAME_MAX_LENGTH) {
			throw getTooLongError(ruleValue, RULE_NAME_MAX_LENGTH);
		}

		List<Integer> definitionsIds = new LinkedList<Integer>();
		// proxy id -1 denotes the default proxy
		if (proxyId == DbProxy.PROXY_ALL_ID) {
			definitionsIds.addAll(DbGroupDefinition.findByEntitySourceAndRuleValue(definitionEntity, definitionSource, ruleValue));
		} else {
			// For a given proxy, matches from that proxy and from PROXY_ALL_ID both go into one
			// list.
			definitionsIds.addAll(DbGroupDefinition.findByProxyEntityTechTypeAndRuleValue(proxyId, definitionEntity, definitionSource, ruleValue));
			definitionsIds.addAll(DbGroupDefinition.findByProxyEntityTechTypeAndRuleValue(DbProxy.PROXY_ALL_ID, definitionEntity, definitionSource, ruleValue));
		}

		// Rejects when two or more ids were found, or exactly one was found and it is not
		// definitionId. For example [7] with definitionId 7 passes, [7] with 9 fails, and [7, 7]
		// fails.
		if ((definitionsIds.size() > 1) ||
			((definitionsIds.size() > 0)
					&& (!definitionsIds.contains(definitionId.intValue())))) {
			// The error names the first id found, which can be the edited group itself when
			// several ids matched.
			String definitionName = DbGroupDefinition.loadById(definitionsIds.get(0) , true).getName();
			throw getAlreadyIncludedError(ruleValue, definitionName, "group");
		}
	}

	/**
	 * Builds the error without throwing it; validateRule throws the result. Error 11135 carries
	 * the value, the owning group's name and the type word.
	 */
	public static PssInternalException getAlreadyIncludedError(String value, String name, String type) {
		InfraException e = new InfraException(11135, "item already included in the group");
		e.setParameter("rule-value", value);
		e.setParameter("name", name);
		e.setParameter("rule", type);
		return e;
	}


	/**
	 * Builds error 11291 carrying the value and the limit, for the caller to throw.
	 */
	public static PssInternalException getTooLongError(String value, int maxLength) {
		InfraException e = new InfraException(11291, "too long");
		e.setParameter("rule-value", value);
		e.setParameter("length", maxLength);
		return e;
	}
}
