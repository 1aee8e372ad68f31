/*
 * Gathers the SLA definitions stored for one technology, entity and SLA type code, keyed by
 * database id, and then attaches the matching stored rules to each of them. The constructor fills
 * the map first and only then loads rules, because each rule is attached by looking up its
 * definition in that map. The result is shown either as text or through the shared parameter list
 * handler, which answers list or filter requests.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.jdom.Element;

public class SlaDefinitions {
	/**
	 * Keyed by each definition's database id, which is the id every rule refers to through
	 * getDefinitionId.
	 */
	private HashMap<Integer, SlaDefinition> m_definitions;

	public SlaDefinitions(TechnologyCode a_technologyCode, String a_entityId, String a_slaTypeCode, UiLanguage language, String rfcInd) throws PssInternalException {
		// Must run before loadRules, since rules are matched against the map this call creates; in
		// the other order the lookup would meet a null map.
		loadDefinitions(a_technologyCode, a_entityId, a_slaTypeCode, language, rfcInd);
		loadRules(a_technologyCode, a_entityId, a_slaTypeCode);
	}

	private void loadRules(TechnologyCode a_technologyCode, String a_entityId, String a_slaTypeCode) throws PssInternalException {
		for (DbSlaRule rule : DbSlaRules.loadByTechnologyTypeAndEntity(a_technologyCode, a_slaTypeCode, a_entityId)) {
			SlaDefinition definition = m_definitions.get(rule.getDefinitionId());
			// Rules whose definition was dropped by the indicator filter, or was never loaded, are
			// skipped without error.
			if (definition == null) {
				continue;
			}
			definition.loadRule(rule);
		}
	}

	public String toString() {
		return new EnhancedSet<SlaDefinition>(m_definitions.values()).toNiceString("\n\n");
	}

	private void loadDefinitions(TechnologyCode a_technologyCode, String a_entityId, String a_slaTypeCode, UiLanguage language, String rfcInd) throws PssInternalException {
		// Proxies are loaded once here and shared by every definition built below.
		DbProxies proxies = DbProxies.loadAll(false);
		m_definitions = new HashMap<Integer, SlaDefinition>();
		for (DbSlaDefinition dbDefinition : DbSlaDefinitions.loadByTechnologyTypeAndEntity(a_technologyCode, a_slaTypeCode, a_entityId)) {
			// A null indicator keeps every definition; otherwise only definitions whose stored
			// indicator equals it are kept, e.g. passing "T" keeps the T rows and drops the C and
			// R rows.
			if (rfcInd != null) {
				if (!dbDefinition.getRfcInd().equals(rfcInd)) {
					continue;
				}
			}
			SlaDefinition definition = new SlaDefinition(dbDefinition, proxies, language);
			m_definitions.put(dbDefinition.getId(), definition);
		}
	}
	
	public void print(Element request, PrintStream stream) throws PssInternalException {
		// RULES is placed both in the list set and in the CDATA set given to the shared list
		// handler; no other parameter gets this treatment.
		LinkedList<String> isList = new LinkedList<String>();
		isList.add("RULES");
		HashSet<String> isCdata = new HashSet<String>();
		isCdata.add("RULES");
		ObjectWithParametersList<SlaDefinition> list = new ObjectWithParametersList<SlaDefinition>();
		list.addAll(m_definitions.values());
		list.handleListOrFilterRequest(request, stream, null, isCdata, isList, null);
	}
}
