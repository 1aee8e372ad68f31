/*
 * Holds one SLA definition and moves it between the editing XML, its database rows and display
 * parameters. A definition has red, yellow and optional not-responding thresholds, a single proxy
 * or all proxies, and a list of name rules. Thresholds arrive as seconds and are stored as whole
 * milliseconds; rules use "*" in memory and "%" in the database. add() and update() first reject
 * rules that another definition of the same technology, type and entity already holds. They then
 * write the definition and its rules and finish by syncing and informing every proxy; delete()
 * removes the definition and does the same.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.dialogs.DialogsConsts;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Element;

public class SlaDefinition implements InterfaceObjectWithParameters {

	public static final String RULES = "RULES";
	public static final String RULE = "RULE";
	public static final String RED = "RED";
	public static final String YELLOW = "YELLOW";
	public static final String NOT_RESPONDING = "NON_RESPONDING";
	public static final String PROXY = "PROXY";
	public static final String NAME = "DEFINITION_NAME";
	public static final String ID = "ID";
	public static final String WILDCARD_GUI = "*";
	public static final String WILDCARD_DB = "%";

	// /////////////////////////////// members
	private DbSlaDefinition m_definition;
	/**
	 * Null means the definition applies to all proxies (DbProxy.PROXY_ALL_ID).
	 */
	private DbProxy m_proxy;
	private UiLanguage m_language;
	/**
	 * Rules in GUI form, with "*" as the wildcard, filled from the XML or by loadRule.
	 */
	private LinkedList<String> m_rules;

	// /////////////////////////////// construction
	/**
	 * used to view an existing definition
	 */
	public SlaDefinition(DbSlaDefinition a_definition, DbProxies a_proxies, UiLanguage a_language) throws PssInternalException {
		m_language = a_language;
		m_definition = a_definition;
		m_rules = new LinkedList<String>();

		// get the proxy:
		if (m_definition.getProxyId() == DbProxy.PROXY_ALL_ID) {
			m_proxy = null;
		} else {
			m_proxy = a_proxies.getById(m_definition.getProxyId());
		}
	}

	/**
	 * create from XML
	 */
	public SlaDefinition(Element a_definition, boolean a_isEdit, SlaType a_type) throws PssInternalException {

		m_language = a_type.getLanguage();

		// An edit loads the stored definition by its mandatory ID and overwrites its fields;
		// otherwise a new, unsaved definition is filled in.
		if (a_isEdit) {
			//get the definition:
			int id = XmlUtility.getChildTextMandatoryAsInt(a_definition, ID);
			m_definition = DbSlaDefinition.loadById(id, true);
		} else {
			m_definition = new DbSlaDefinition();
		}

		m_definition.setEntityId(a_type.getEntityId());
		m_definition.setType(a_type.getTypeCode());
		m_definition.setTechnologyCode(a_type.getTechnologyCode().getCode());
		m_definition.setRfcInd(a_type.getRfcInd());

		String name = XmlUtility.getChildTextMandatory(a_definition, NAME);
		DbField.isValidDbTextField(name, true, DialogsConsts.getValidChars());
		m_definition.setName(name);

		// Seconds become milliseconds, for example 2.5 becomes 2500.
		float red = XmlUtility.getChildTextMandatoryAsFloat(a_definition, RED);
		int redDbType = getDbType(red);
		m_definition.setRed(redDbType);

		float yellow = XmlUtility.getChildTextMandatoryAsFloat(a_definition, YELLOW);
		int yellowDbType = getDbType(yellow);
		m_definition.setYellow(yellowDbType);

		Float nonResponding = XmlUtility.getChildTextAsFloat(a_definition, NOT_RESPONDING);
		if (nonResponding == null) {
			m_definition.setNotResponding(null);
		} else {
			int notRespondingDbType = getDbType(nonResponding);
			m_definition.setNotResponding(notRespondingDbType);
		}

		String proxy = XmlUtility.getChildTextMandatory(a_definition, PROXY);

		// The proxy element holds either the localized text for "all" or a proxy alias whose ID is
		// then stored.
		if (proxy.equals(Code.ALL.getResourceText(m_language))) {
			m_proxy = null;
			m_definition.setProxyId(DbProxy.PROXY_ALL_ID);
		} else {
			m_proxy = DbProxy.loadByAlias(proxy, true);
			m_definition.setProxyId(m_proxy.getId());
		}
		m_rules = new LinkedList<String>();

		for (Element rule : XmlUtility.getChildren(a_definition, RULE)) {
			String text = rule.getText();
			text = XmlUtility.replaceControlWithString(text, 0);
			DbField.isValidDbTextField(text, true, DialogsConsts.getValidChars());
			m_rules.add(text);
		}

		// Runs after every field is read, so bad thresholds or a duplicate name reject the XML
		// before anything is written.
		checkSlaValues();
		verifyNotExisting(a_isEdit);

	}

	private void checkSlaValues() throws InfraException {
		// Compares stored milliseconds: yellow 1.5 with red 2.0 (1500 < 2000) passes, and equal
		// values fail.
		if (m_definition.getRed() <= m_definition.getYellow()) {
			throw new InfraException(11653,
					"red must be greater than yellow");
		}

		// The not-responding threshold is optional, but when present it must be strictly above
		// red.
		if (m_definition.getNotResponding()!=null && m_definition.getNotResponding().intValue()<=m_definition.getRed()){
			throw new InfraException(11655, "non responding must be greater than red");

		}
		
		
	}

	private void verifyNotExisting(boolean a_isEdit) throws PssInternalException {

		if (a_isEdit) {
			//edit, then already exist
			return;
		}

		// Only a new definition is checked for another one with the same technology, type, entity
		// and name.
		DbSlaDefinition existing = DbSlaDefinition.loadByTechnologyTypeEntityAndName(m_definition.getTechnologyCode(),
				m_definition.getType(), m_definition.getEntityId(), m_definition.getName(), false);

		if (existing == null) {
			return;
		}

		InfraException e = new InfraException(11654, "already exist");
		e.setParameter("name", m_definition.getName());
		throw e;
	}

	private int getDbType(float a_guiType) {
		// The cast truncates toward zero, so any fraction of a millisecond is dropped.
		return (int) (a_guiType * 1000);
	}

	// /////////////////////////////// external access
	public static SlaDefinition loadExisting(Element a_definition) throws PssInternalException {

		// The UI language is read from the same element that holds the ID.
		UiLanguage language = new UiLanguage(a_definition);
		int id = XmlUtility.getChildTextMandatoryAsInt(a_definition, ID);

		return loadExisting(language, id);

	}

	private static SlaDefinition loadExisting(UiLanguage a_language, int a_id) throws PssInternalException {

		DbSlaDefinition slaDefinition = DbSlaDefinition.loadById(a_id, true);

		// get the proxies:
		DbProxies proxies = DbProxies.loadAll(true);
		SlaDefinition result = new SlaDefinition(slaDefinition, proxies, a_language);

		// Rules are loaded separately because the database constructor leaves the list empty.
		loadExistingRules(result);

		return result;
	}

	private static void loadExistingRules(SlaDefinition a_result) throws PssInternalException {

		for (DbSlaRule rule : DbSlaRules.loadByDefinitionId(a_result.m_definition.getId(), false)) {
			a_result.loadRule(rule);
		}

	}

	// /////////////////////////////// views

	@Override
	public Parameters getParameters(Object a_inputObject) throws PssInternalException {
		Parameters result = new Parameters();

		result.setParameter(ID, m_definition.getId());
		result.setParameter(NAME, m_definition.getName());

		// Thresholds are shown in seconds with two decimals.
		result.setParameter(RED, getDisplayNumber(m_definition.getRed()));
		result.setParameter(YELLOW, getDisplayNumber(m_definition.getYellow()));
		if (m_definition.getNotResponding() != null) {
			result.setParameter(NOT_RESPONDING, getDisplayNumber(m_definition.getNotResponding()));
		}

		String proxy;
		if (m_proxy == null) {
			proxy = Code.ALL.getResourceText(m_language);
		} else {
			proxy = m_proxy.getAlias();
		}
		result.setParameter(PROXY, proxy);

		// Sorts the member list itself, so later iteration follows the sorted order too.
		Collections.sort(m_rules);
		result.setParameter(RULES, new EnhancedList(m_rules).toNiceString());

		return result;
	}

	private String getDisplayNumber(int a_secondsMillis) {

		// Keeps hundredths and drops the last millisecond digit: 2505 gives 2 seconds and 50,
		// shown as "2.50", and 1005 gives "1.00".
		int millis = a_secondsMillis % 1000 / 10;
		int seconds = a_secondsMillis / 1000;
		String result = seconds + "." + String.format("%02d", millis);

		return result;
	}

	// /////////////////////////////// external
	public void loadRule(DbSlaRule a_rule) {

		String rule = a_rule.getRule();
		// Converts to "*" so stored rules compare equal to rules read from the GUI.
		rule = new EnhancedString(rule).replaceAll(WILDCARD_DB, WILDCARD_GUI);
		m_rules.add(rule);

	}

	public void update() throws PssInternalException {

		// Validation comes before any write, so a conflicting rule leaves the stored definition
		// untouched.
		validateRules();

		m_definition.update();

		updateRules();

		m_definition.updateTranslations(null);

		syncAndInform();
	}

	/**
	 * update the rules
	 */
	private void updateRules() throws PssInternalException {

		// Reloads the stored rules, which still hold the old set because only the definition row
		// has been written at this point.
		SlaDefinition existing = loadExisting(m_language, m_definition.getId());

		updateRules(existing.m_rules, m_rules);

	}

	/**
	 * add/remove the rules that need so.
	 */
	private void updateRules(Collection<String> a_oldRules, Collection<String> a_newRules)
			throws PssInternalException {

		//find rules that are up for delete:
		Collection<String> toDelete = new LinkedList<String>();
		// Set differences on GUI-form strings: with old {A, B} and new {B, C}, A is deleted, C is
		// added and B is left alone.
		toDelete.addAll(a_oldRules);
		toDelete.removeAll(a_newRules);
		deleteRules(toDelete);

		//add the rules that need so:
		Collection<String> toAdd = new LinkedList<String>();
		toAdd.addAll(a_newRules);
		toAdd.removeAll(a_oldRules);
		addRules(toAdd);
	}

	private void addRules(Collection<String> a_toAdd) throws PssInternalException {

		// addRule converts each rule to the db pattern itself
		for (String rule : a_toAdd) {
			addRule(rule);
		}

	}

	private void deleteRules(Collection<String> a_toDelete) throws PssInternalException {

		// Converts the list in place to "%" form so it matches the stored rule text.
		updateToDbPattern(a_toDelete);

		for (DbSlaRule rule : DbSlaRules.loadByDefinitionId(m_definition.getId(), false)) {

			if (!a_toDelete.contains(rule.getRule())) {
				continue;
			}

			// Translations are removed before the rule row itself.
			rule.deleteTranslations(null, null);
			rule.delete();
		}

	}

	/**
	 * update the list to db pattern
	 */
	private void updateToDbPattern(Collection<String> a_rules) {
		// Copies first because the given collection is cleared and then refilled with the
		// converted entries.
		LinkedList<String> result = new LinkedList<String>();
		result.addAll(a_rules);

		a_rules.clear();

		for (String rule : result) {

			String updated = new EnhancedString(rule).replaceAll(WILDCARD_GUI, WILDCARD_DB);
			a_rules.add(updated);
		}
	}

	public void add() throws PssInternalException {

		validateRules();

		// The rules added below read m_definition.getId() after this call.
		m_definition.add();

		for (String rule : m_rules) {
			addRule(rule);
		}

		m_definition.updateTranslations(null);
		syncAndInform();

	}

	private void syncAndInform() throws PssInternalException {

		//sync all proxies
		SyncProxy.syncToAllProxies(false, true, true);

		//inform all pmps:
		for (DbProxy proxy : DbProxies.loadAll(true)) {

			InformerParameters informerParameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE
					.getCode(), InstallationCode.FOCAL.getCode(), null, proxy.getId(), "SLA_UPDATE");
			InformerRequestor informer = new InformerRequestor();
			informer.addRequest(informerParameters);
			informer.send();

		}
	}

	private void validateRules() throws PssInternalException {

		//Validate that the rules does not already exist:
		RegisteredProducts products = RegisteredProducts.getInstance();
		TechnologyCode technologyCode = products.produceTechnology(m_definition.getTechnologyCode());

		for (DbSlaRule rule : DbSlaRules.loadByTechnologyTypeAndEntity(technologyCode, m_definition
				.getType(), m_definition.getEntityId())) {

			// Rules of the definition being saved are skipped so an update does not clash with
			// itself.
			if (rule.getDefinitionId() == m_definition.getId()) {
				//same definition, ignore it
				continue;
			}

			//different definition, check if it already exist
			String ruleString = rule.getRule();
			// Stored rules hold "%", while m_rules hold "*", so the stored rule is converted to
			// the GUI form before matching.
			ruleString = new EnhancedString(ruleString).replaceAll(WILDCARD_DB, WILDCARD_GUI);
			if (!m_rules.contains(ruleString)) {
				//does not exist
				continue;
			}

			//already exist, fail:
			DbSlaDefinition existingDefinition = DbSlaDefinition.loadById(rule.getDefinitionId(), true);
			InfraException exception = new InfraException(11652,
					"already exists");
			exception.setParameter("rule", ruleString);
			exception.setParameter("definition", existingDefinition.getName());
			throw exception;
		}

	}

	private void addRule(String a_rule) throws PssInternalException {
		DbSlaRule rule = new DbSlaRule();

		rule.setDefinitionId(m_definition.getId());

		// 1 - exact match, 2 - like pattern
		int type = 1;
		// Worked case: "PRD" stays type 1, "PRD_1" becomes type 2 unchanged, and "PRD*" becomes
		// type 2 stored as "PRD%".
		if (a_rule.contains("_")) {
			type = 2;
		}

		if (a_rule.contains(WILDCARD_GUI)) {
			type = 2;
			a_rule = new EnhancedString(a_rule).replaceAll(WILDCARD_GUI, WILDCARD_DB);
		}

		rule.setRule(a_rule);
		rule.setRuleType(type);

		rule.add();
	}

	public Element toXml() throws PssInternalException {
		// Rules are appended as separate RULE elements in sorted order after the parameters.
		Element result = ParametersXml.toXml(getParameters(null), "sla-definition", XmlSyntax.ROWSET);

		Collections.sort(m_rules);
		for (String rule : m_rules) {
			Element ruleXml = new Element(RULE).setText(rule);
			result.addContent(ruleXml);

		}

		return result;

	}

	/**
	 * delete the Sla definition
	 */
	public void delete() throws PssInternalException {

		//delete all translations:
		DbProxies proxies = DbProxies.loadAll(false);

		// Translations are deleted for all proxies first, then the definition row, and then
		// proxies are synced and informed.
		m_definition.deleteTranslations(proxies, null);

		//delete the definition:
		m_definition.delete();

		syncAndInform();

	}

	@Override
	public String toString() {
		try {
			return m_definition.getNiceDescription();
		} catch (Exception e) {
			return super.toString();
		}
	}

	// /////////////////////////////////////// permissions

	public void verifyUpdatePermission(int a_userId) throws PssInternalException {
		UserPermissionsManager user = new UserPermissionsManager(a_userId);

		// Updating requires ADMINISTRATE_EXECUTE on the definition's technology code for the given
		// user ID.
		user.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, m_definition.getTechnologyCode(),
				new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
	}

}
