/*
 * Handles group save and delete requests that a proxy sends under the "in-group-handler" request
 * type. `realDoWork` stores the sending proxy and the parsed parameters in fields and checks the
 * user's administrate-execute permission on the technology. `handleRequest` then dispatches on the
 * "type" parameter. Ids arriving from the proxy are translated to main ids through
 * `DbProxyTranslatedId`. A new group is answered with its proxy-side id and name, and the sending
 * proxy is asked to copy the grouping files. Whatever the outcome, all proxies are synced at the
 * end.
 */
package com.sydalia.infra.dialogs.grouping;

import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.infra.main.core.threads.MainRedirectedRequest;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.sync.SyncProxy;

import java.util.ArrayList;

import org.jdom.Element;

public class GroupHandler extends MainRedirectedRequest {
	public static final String REQUEST_TYPE = "in-group-handler";
	private static final String ACTION_TYPE = "type";
	private static final String ACTION_SAVE = "save";
	private static final String ACTION_DELETE = "delete";
	private static final String GROUP_NAME = "group-name";
	private static final String GROUP_ID = "group-id";
	private static final String GROUP_RULE = "group-rule";
	private static final String RULE_ID = "rule-id";
	private static final String FOR_SLA = "for-sla";
	private static final String FOR_VOLUME = "for-volume";
	private static final String CUSTOM1 = "custom1";
	private static final String CUSTOM2 = "custom2";
	private static final String CUSTOM3 = "custom3";
	private static final String DEFAULT_NAME = "BT";

	/**
	 * These fields hold per-request state and are set in `realDoWork` before `handleRequest` runs.
	 * Every helper below reads them.
	 */
	private Parameters m_parameters;
	private String m_technology;
	private int m_sendingProxyId;
	private DbProxy m_sendingProxy;

	@Override
	protected void realDoWork(int sendingProxyId, Element request, Element response) throws PssInternalException
	{
		m_sendingProxyId = sendingProxyId;
		m_sendingProxy = DbProxy.loadById(m_sendingProxyId, true);
		m_parameters = ParametersXml.produce(request);
		// "GROUP_SOURCE" is required. It is both the technology checked for permission and the
		// technology stored on a new group.
		m_technology = m_parameters.getParameterValue("GROUP_SOURCE", true);

		new UserPermissionsManager(request).verifyPermission(
			UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, m_technology, 
			new Permission[] {UserPermissionsManager.ADMINISTRATE_EXECUTE});

		handleRequest(response);
	}
	
	private void handleRequest(Element response) throws PssInternalException{
		try{
			String type = m_parameters.getParameterValue(ACTION_TYPE, true);

			// A type that is neither "save" nor "delete" does nothing, but the sync in the finally
			// block still runs.
			if(type.equals(ACTION_SAVE)){
				handleAddOrEdit(response);
			}

			if(type.equals(ACTION_DELETE)){
				deleteGroup();
			}
		}finally{
			// This sync runs after success and after a failure alike.
			SyncProxy.syncToAllProxies(false, true, true);
		}
	}
	
	private void copySyncFiles() throws PssInternalException{
		// The copy request is addressed to the sending proxy only, by the path "/proxy/" followed
		// by its id. It carries the request's technology.
		Requestor requestor = new Requestor("in-sync-handler", "/proxy/" + m_sendingProxyId);
		Element data = new Element("request");
		data.addContent(new Element("technology").setText(m_technology));
		requestor.addRequest("copy-grouping-files", data);
		requestor.sendRequests();
	}
	
	private void handleAddOrEdit(Element response) throws PssInternalException{
		String proxyGroupId = m_parameters.getParameterValue(GROUP_ID, false);

		// A non-empty group-id means the group already exists on the proxy, so it is edited. Only
		// a newly added group triggers the file copy.
		if(proxyGroupId != null && !proxyGroupId.isEmpty()){
			editGroup();
			return;
		}

		addGroup(response);
		copySyncFiles();
	}
	
	private void editGroup() throws PssInternalException{
		int proxyGroupId = m_parameters.getParameterValueAsInteger(GROUP_ID, true);
		int groupId = translateId(proxyGroupId, DbGroupDefinition.class.getSimpleName());
		DbGroupDefinition editGroupDefinition = DbGroupDefinition.loadById(groupId, true);
		
		String groupName = m_parameters.getParameterValue(GROUP_NAME, true);
		DbGroupDefinition exsitGroupDefinition = DbGroupDefinition.loadByName(groupName, false);
		// The name counts as a duplicate only if another group already holds it. Keeping the
		// edited group's own name passes.
		if(exsitGroupDefinition != null && editGroupDefinition.getId() != exsitGroupDefinition.getId()){
			throw getDuplicateGroup(groupName);
		}
		editGroupDefinition.setName(groupName);
		addRules(editGroupDefinition);
		editGroupDefinition.updateTranslations(null);
	}
	
	private void deleteGroup() throws PssInternalException{
		int proxyGroupId = m_parameters.getParameterValueAsInteger(GROUP_ID, true);
		int groupId = translateId(proxyGroupId, DbGroupDefinition.class.getSimpleName());
		DbGroupDefinition dbGroupDefinition =  DbGroupDefinition.loadById(groupId, true);
		dbGroupDefinition.deleteDefinition();
	}

	private void addGroup(Element response) throws PssInternalException{
		String groupName = m_parameters.getParameterValue(GROUP_NAME, false);

		// The duplicate check only runs when a name was given.
		if (groupName != null && DbGroupDefinition.loadByName(groupName, false) != null){
			throw getDuplicateGroup(groupName);
		}

		String entity = m_parameters.getParameterValue("GROUP_ENTITY", true);

		DbGroupDefinition dbGroupDefinition = new DbGroupDefinition(); 

		// if not specified, use the default name
		if (groupName == null)
			groupName = DEFAULT_NAME + dbGroupDefinition.getId();

		dbGroupDefinition.setTechnology(m_technology);
		dbGroupDefinition.setProxyId(m_sendingProxyId);
		dbGroupDefinition.setEntity(entity);
		dbGroupDefinition.setName(groupName);

		m_parameters.getParameter(GROUP_RULE, true);
		addRules(dbGroupDefinition);

		// Translations must be written before the load below, which passes true for the proxy-side
		// id of the new group.
		dbGroupDefinition.updateTranslations(null);
		
		int proxyId = DbProxyTranslatedId.load(
				m_sendingProxy, 
				dbGroupDefinition.getId(), 
				DbGroupDefinition.class.getSimpleName(), 
				true).getIdProxy();

		// The proxy-side id is sent back rather than the main id, so the proxy can use it in later
		// edit and delete requests.
		response.addContent(new Element("parameter").setAttribute("id", "group-id").setText(String.valueOf(proxyId)));
		response.addContent(new Element("parameter").setAttribute("id", "group-name").setText(groupName));
	}

	private PssInternalException getDuplicateGroup(String groupName){
		PssInternalException e = new InfraException(11132, "Duplicate name");
		e.setParameter("entity_name", "Group");
		e.setParameter("name", groupName);
		
		return e;
	}

	private void addRules(DbGroupDefinition dbGroupDefinition) throws PssInternalException{
		ComplexParameter complexParameter = m_parameters.getParameterVerifyComplex(GROUP_RULE, true);

		ArrayList<Integer> rulesIds = new ArrayList<Integer>();
		ArrayList<DbGroupRule> rules = new ArrayList<DbGroupRule>();
		ArrayList<String> ruleNames = new ArrayList<String>();

		for (ComplexSubParameter parameter : complexParameter.getSubParameters()){ 
			String rulePattern = parameter.getAttributeValue(GROUP_RULE, true);
			// Wildcards from the request become SQL-style, so "web*" becomes "web%".
			rulePattern = rulePattern.replace('*','%');
			// Each pattern is validated before the duplicate check, so a repeated pattern is still
			// validated.
			DbGroupDefinitions.validateRule(dbGroupDefinition.getId(), m_sendingProxyId, dbGroupDefinition.getEntity(),
					dbGroupDefinition.getTechnology(), rulePattern);
			// Duplicates are compared after the wildcard swap, so "a*" and "a%" count as the same
			// rule and the second is skipped.
			if (ruleNames.contains(rulePattern)){
				continue;
			}
			
			ruleNames.add(rulePattern);

			DbGroupRules definitionRules = DbGroupRules.loadByDefinitionId(dbGroupDefinition.getId(), true);

			// Reuses the stored rule whose translated id matches the request's rule-id, or else
			// creates a new rule.
			DbGroupRule dbGroupRule = getGroupRule(parameter, definitionRules, rulesIds);
			updateRule(dbGroupRule, parameter, dbGroupDefinition, rulePattern);
			rules.add(dbGroupRule);
		}

		removeRules(rulesIds, dbGroupDefinition);

		// The definition is written before its rules, and every rule collected in the loop is then
		// added or updated.
		dbGroupDefinition.addOrUpdate();
		for (DbGroupRule dbGroupRule: rules){
			dbGroupRule.addOrUpdate();
		}
	}
	
	private void updateRule(DbGroupRule dbGroupRule, ComplexSubParameter parameter, DbGroupDefinition dbGroupDefinition, String rulePattern) throws PssInternalException{
		dbGroupRule.setDefinitionId(dbGroupDefinition.getId());
		dbGroupRule.setRule(rulePattern);
		// `Boolean.parseBoolean` gives true only for "true" in any case. Any other text gives
		// false.
		dbGroupRule.setRuleForSla(Boolean.parseBoolean(parameter.getAttributeValue(FOR_SLA, true)));
		dbGroupRule.setRuleForVolume(Boolean.parseBoolean(parameter.getAttributeValue(FOR_VOLUME, true)));
		String custom;

		custom = parameter.getAttributeValue(CUSTOM1, false);

		// All three custom values are reset first, so a custom value that is omitted or empty
		// clears any earlier value. A non-empty value is parsed as a double, for example "2.5"
		// becomes 2.5, and text that is not a number throws `NumberFormatException`.
		dbGroupRule.setRuleCustom1(null);
		dbGroupRule.setRuleCustom2(null);
		dbGroupRule.setRuleCustom3(null);

		if (custom != null && custom.length() > 0)
			dbGroupRule.setRuleCustom1(Double.valueOf(custom));

		custom = parameter.getAttributeValue(CUSTOM2, false);
		if (custom != null && custom.length() > 0)
			dbGroupRule.setRuleCustom2(Double.valueOf(custom));

		custom = parameter.getAttributeValue(CUSTOM3, false);
		if (custom != null && custom.length() > 0)
			dbGroupRule.setRuleCustom3(Double.valueOf(custom));

		// The rule type is taken from the pattern after the wildcard swap.
		dbGroupRule.setRuleType(DialogsUtils.isRegExp(rulePattern));
	}

	private void removeRules(ArrayList<Integer> rulesIds, DbGroupDefinition dbGroupDefinition) throws PssInternalException{
		DbGroupRules groupRules = DbGroupRules.loadByDefinitionId(dbGroupDefinition.getId(), false);
		for(DbGroupRule groupRule : groupRules){
			deleteRuleIfNotInList(groupRule, rulesIds);
		}
	}

	private void deleteRuleIfNotInList(DbGroupRule groupRule, ArrayList<Integer> rulesIds) throws PssInternalException {
		for(Integer ruleId : rulesIds){
			if(ruleId.equals(groupRule.getId())){
				return;
			}
		}
	}
	
	/**
	 * Maps an id known to the sending proxy to the main id for the given entity type name. The
	 * mapping is required.
	 */
	private int translateId(int idInProxy, String entityType) throws PssInternalException{
		return DbProxyTranslatedId.loadByProxyAndProxyId(m_sendingProxy, idInProxy, entityType, true).getIdMain();
	}

	private DbGroupRule getGroupRule(ComplexSubParameter parameter, DbGroupRules dbGroupRules, ArrayList<Integer> rulesIds) throws PssInternalException {
		String ruleId = parameter.getAttributeValue(RULE_ID, false);
		// A rule-id that is blank, or whose translated id matches none of the definition's stored
		// rules, leads to a new rule. Only matched ids are added to `rulesIds`.
		if(ruleId != null && !ruleId.trim().equals("")){
			int mainId = translateId(Integer.valueOf(ruleId), DbGroupRule.class.getSimpleName());
			for (DbGroupRule dbGroupRule : dbGroupRules){ 
				if(mainId == dbGroupRule.getId()){
					rulesIds.add(mainId);
					return dbGroupRule;
				}
			}
		}
		
		return new DbGroupRule();
	}
	
	@Override
	protected String getRequestType() {
		return REQUEST_TYPE;
	}
	
	@Override
	protected String getServiceId() {
		return "in-infra-handler";
	}
}
