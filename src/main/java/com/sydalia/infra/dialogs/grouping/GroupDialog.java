/*
 * Saves, validates and deletes grouping definitions and their rules for the grouping dialog by
 * filling the base dialog's query names and hooks with grouping versions. The constructor names
 * the predefined queries and query file the base class runs, and the overridden hooks supply the
 * grouping storage calls. After the base save, `setDefinition` reads the definition's "source"
 * parameter and asks for the grouping files of that technology to be copied to the definition's
 * proxy or to every proxy. Validation rejects a name already used by another definition and checks
 * each rule against the definition's node, entity and source.
 */
package com.sydalia.infra.dialogs.grouping;

import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbProxyTranslatedId;
import com.sydalia.infra.dialogs.NewFormatDialog;
import com.sydalia.infra.dialogs.utils.DialogsErr;
import com.sydalia.infra.main.core.I3fpsFederationRequestor;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class GroupDialog extends NewFormatDialog implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-grouping";

	private static Logger logger;
	
	/**
	 * Each field set here names a predefined query in `in_grouping_predefined_queries.xml`, which
	 * the base dialog runs for the matching operation.
	 */
	public GroupDialog()
	{
		deleteDefPDQ = new String[] {"IS-delete-grouping"};
		deleteRuleByDefIdPDQ = "IS-delete-grouping-rule-by-def-id";
		deleteRuleByRuleIdPDQ = "IS-delete-grouping-rule-by-rule-id";
		getDefListPDQ = "IS-grouping-definitions-list";
		getRulesListPDQ = "IS-grouping-rules-list";
		insertDefPDQ = new String[] {"IS-grouping-set-def"};
		insertRulePDQ = "IS-grouping-set-rule";
		updateDefPDQ = new String[] {"IS-grouping-def-update"};
		updateRulePDQ = "IS-grouping-rule-update";
		predefinedFileName = "in_grouping_predefined_queries.xml";
		loggerName = "com.sydalia.dialogs";
	}
	
	@Override
	protected Document getGuiConstants(int userId) throws PssInternalException {
		// The static logger is loaded again on each call, so `logger` is only ready once this
		// method has run.
		logger = LogService.loadLogger(loggerName, null, "IN", "FP", null, null, false, null) ;
		
		Element screen = new Element("SCREEN");
		screen.setAttribute("name", "GROUPING");
		// Builds a single GROUPING tab, then `selectRelevantConstants` trims it for this user
		// before it joins the response with a no-error status.
		screen.addContent(getTab("GROUPING", "./products/i3fp/dialogs/etc/grouping/"));
		logger.fine(" GUI Grouping contants : " , new Object[] {screen});		
		responseElm.addContent(selectRelevantConstants(screen, userId));
		return new Document(responseElm.addContent(new DialogsErr().getNoError()));
	}

	private String getTechnology(Element queries)
	{
		Element temp = queries.getChild("definition");
		if (temp == null)
			return null;

		temp = temp.getChild("new");
		if (temp == null)
			return null;

		temp = temp.getChild("parameters");
		if (temp == null)
			return null;

		Iterator<?> parameters = temp.getChildren("parameter").iterator();
		while(parameters.hasNext())
		{
			Element parameter = (Element)parameters.next();
			String name = parameter.getAttributeValue("name");
			if (name != null && name.equals("source"))
			{
				return parameter.getAttributeValue("value");
			}
		}
		return null;
	}

	@Override
	public Document setDefinition(Element queries) throws PssInternalException
	{
		handleRulesRegExp(queries);
		// The base save runs first, and `m_defId` is read only after it to load the stored group.
		Document result = super.setDefinition(queries);

		String tech = getTechnology(queries);
		if (tech != null)
		{
			try
			{
				DbGroupDefinition group = DbGroupDefinition.loadById(m_defId, true);
				Element data = new Element("dummy");
				data.addContent(new Element("technology").setText(tech));
				I3fpsFederationRequestor requestor = 
					new I3fpsFederationRequestor("in-sync-handler", "copy-grouping-files", data, 30000);
				// A proxy id of -1 sends the copy request to all proxies; any other id sends it
				// only to that proxy.
				if (group.getProxyId() == -1)
					requestor.sendAndCheckToAll(true);
				else
					requestor.sendAndCheckSpecific(group.getProxyId());
			}
			catch (PssInternalException e)
			{
				// A failed copy request is only logged as a warning, so the save result is still
				// returned.
				SetupLogger.getLogger().warning("1000165", e);
			}
		}

		return result;
	}

	@Override
	protected Document sendRequest() throws Exception
	{
		return queriesBuilder.runRequestInFocal();
	}

	@Override
	protected void validateDefinition(Element definition)
		throws PssInternalException
	{
		String definitionName = getDefinitionName(definition);

		if (definitionName != null)
		{
			String definitionId = getDefinitionId(definition);

			DbGroupDefinition dbDefinition = DbGroupDefinition.loadByName(definitionName, false);
			// Only a stored definition with the same name and a different id is a duplicate.
			// Resaving a definition under its own name therefore passes.
			if ((dbDefinition != null) && (dbDefinition.getId() != Integer.valueOf(definitionId).intValue()))
			{
				PssInternalException e = new InfraException(null, "Duplicate name");
				e.setErrorNumber(11132);
				e.setParameter("entity_name", "Group");
				e.setParameter("name", definitionName);
				throw e;
			}
		}
	}

	@Override
	protected void validateDefinitionRule(Element definition, Element rules)
		throws PssInternalException
	{
		String definitionProxy = getDefinitionProxyAlias(definition);
		String definitionId = getDefinitionId(definition);
		String definitionSource = getDefinitionParameter(definition, "source");
		String definitionEntity = getDefinitionParameter(definition, "entity");

		int proxyId = -1;

		// A null or empty node alias fails with error 11145 before any rule is checked.
		if ((definitionProxy == null) || ("".equals(definitionProxy)))
		{
			PssInternalException e = new InfraException(null, "Node is required");
			e.setErrorNumber(11145);
			throw e;
		}

		// An alias with no stored proxy leaves `proxyId` at -1, and the rules are validated with
		// that value.
		DbProxy proxy = DbProxy.loadByAlias(definitionProxy, false);
		if (proxy != null)
			proxyId = proxy.getId();

		List<Parameters> definitionRulesParameters = getDefinitionRulesParameters(rules);

		if (definitionRulesParameters.size() > 0)
		{
			for (Parameters ruleParameters : definitionRulesParameters)
			{
				// Each rule's "value1" is the pattern passed to `DbGroupDefinitions.validateRule`.
				// The first rule that fails stops the loop.
				String ruleValue = ruleParameters.getParameterValue("value1", true);
				try
				{
					DbGroupDefinitions.validateRule(Integer.valueOf(definitionId), proxyId, definitionEntity, definitionSource, ruleValue);
				}
				catch(PssInternalException e)
				{
					// The failure is rethrown as an `InfraException` that carries the original
					// exception and its message.
					throw new InfraException(e , e.getMessage());
				}
			}
		}
	}

	@Override
	protected void deleteOldDefinition(String oldDefinitionId) throws PssInternalException
	{
		DbGroupDefinition dbGroupDefinition =  new DbGroupDefinition(Integer.valueOf(oldDefinitionId).intValue(), true);
		dbGroupDefinition.deleteDefinition();
	}

	@Override
	protected DbDefinition getSavedDefinition(int defId) throws PssInternalException
	{
		return DbGroupDefinition.loadById(defId, true);
	}

	@Override
	protected String getInformerMode() throws PssInternalException
	{
		return "GROUPING_UPDATE";
	}

	@Override
	protected void deleteTranslations(int defId) throws PssInternalException
	{
		DbGroupDefinition dbGroupDefinition =  DbGroupDefinition.loadById(defId, true);
		dbGroupDefinition.deleteTranslations(null, null);
	}

	@Override
	protected void deleteRuleTranslation(int ruleId) throws PssInternalException
	{
		// Every proxy may hold its own translated id for the rule, so each proxy's mapping for the
		// `DbGroupRule` entity name is deleted where one exists.
		for (DbProxy dbProxy: DbProxies.loadAll(false))
		{
			DbProxyTranslatedId dbProxyTranslatedId =
				DbProxyTranslatedId.load(dbProxy, ruleId, DbGroupRule.class.getSimpleName(), false);
			if (dbProxyTranslatedId != null)
				dbProxyTranslatedId.delete();
		}
	}

}
