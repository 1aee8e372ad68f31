package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.db.DbDefinition;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedHashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Template for exporting one dialog's settings to an XML file: a root element holding one element
 * per definition, each holding one element per rule. The rows the file is built from (one per
 * rule, with its definition's fields) come from the dialog's predefined query, or from given rules.
 * <p>
 * The file is the one ImportSettings reads back.
 */
public abstract class ExportSettings {

	/**
	 * Row column of the definition id, which groups the rows of one definition.
	 */
	private static final String ID = "ID";

	/**
	 * Row column of the definition's proxy alias; empty when it applies to all proxies.
	 */
	private static final String PROXY_ALIAS = "PROXY_ALIAS";

	private static final String ALL_PROXIES = "*";

	protected Arguments m_arguments;

	private String m_dialogEntitiesName;

	private String m_dialogEntityName;

	private String m_dialogEntitySonName;

	protected abstract String getDefinitionsPredefinedQueryFileName();

	protected abstract String getDefinitionsPredefinedQueryName();

	protected abstract String getDefinitionsDatabasePool() throws PssInternalException;

	/**
	 * The element of one rule, from its row.
	 */
	protected abstract Element initSon(String dialogEntitySonName, Element row);

	/**
	 * The element of one definition (without its rules), from a row of it.
	 */
	protected abstract Element initDefinition(String dialogEntityName, Element row);

	/**
	 * Fills the row of a rule, with the columns the query rows have.
	 */
	protected abstract void setExportRowAttributesFromDbObject(Element exportRow, DbDefinitionRule rule) throws PssInternalException;

	/**
	 * @param dialogEntitiesName name of the root element
	 * @param dialogEntityName name of a definition element
	 * @param dialogEntitySonName name of a rule element
	 */
	public ExportSettings(String dialogEntitiesName, String dialogEntityName, String dialogEntitySonName) {
		m_dialogEntitiesName = dialogEntitiesName;
		m_dialogEntityName = dialogEntityName;
		m_dialogEntitySonName = dialogEntitySonName;
	}

	public void setArguments(Arguments arguments) {
		m_arguments = arguments;
	}

	/**
	 * Exports all the dialog's settings to the file of the "settingsfile" argument.
	 */
	public void doExport() throws PssInternalException {
		String settingsFile = m_arguments.getArgument("settingsfile", true);

		InfraQueriesBuilder queriesBuilder = new InfraQueriesBuilder(getDefinitionsDatabasePool(), true);
		queriesBuilder.addPredefinedInfra(getDefinitionsPredefinedQueryName(), getDefinitionsPredefinedQueryName(),
				getDefinitionsPredefinedQueryFileName(), null, null, null);
		Document result = queriesBuilder.sendRequestToFocal();
		Element root = result.getRootElement();
		XmlAnswer.checkNoErrorAllLevels(root);

		Element rowset = root.getChild("rowset");
		List<Element> rows = (rowset == null) ? new java.util.LinkedList<Element>() : XmlUtility.getChildren(rowset, "row");
		print(rows, settingsFile);
	}

	/**
	 * Exports the given rules (with their definitions) to $fileName.
	 */
	public void doExport(List<DbDefinitionRule> rules, String fileName) throws PssInternalException {
		java.util.LinkedList<Element> rows = new java.util.LinkedList<Element>();
		for (DbDefinitionRule rule : rules) {
			Element exportRow = new Element("row");
			setExportRowAttributesFromDbObject(exportRow, rule);
			rows.add(exportRow);
		}
		print(rows, fileName);
	}

	private void print(List<Element> rows, String fileName) throws PssInternalException {
		Element settings = new Element(m_dialogEntitiesName);

		// Rows of one definition share its id; the definition element is made from its first row.
		LinkedHashMap<String, Element> definitions = new LinkedHashMap<String, Element>();
		for (Element row : rows) {
			String id = row.getChildText(ID);
			Element definition = definitions.get(id);
			if (definition == null) {
				definition = initDefinition(m_dialogEntityName, row);
				definitions.put(id, definition);
				settings.addContent(definition);
			}
			definition.addContent(initSon(m_dialogEntitySonName, row));
		}

		new XmlPrinter(settings).print(fileName);
	}

	/**
	 * Sets the definition's proxy_alias attribute from its row: the proxy alias, or "*" for all
	 * proxies.
	 */
	protected void exportProxy(Element definition, Element row) {
		String proxyAlias = row.getChildText(PROXY_ALIAS);
		if (new EnhancedString(proxyAlias).isEmptyOrNull()) {
			proxyAlias = ALL_PROXIES;
		}
		definition.setAttribute("proxy_alias", proxyAlias);
	}

	/**
	 * Adds the definition's proxy alias to the row of one of its rules; empty when the definition
	 * applies to all proxies.
	 */
	protected void exportProxy(Element exportRow, DbDefinition definition) throws PssInternalException {
		String proxyAlias = "";
		if (definition.getProxyId() != DbProxy.PROXY_ALL_ID) {
			proxyAlias = DbProxy.loadById(definition.getProxyId(), true).getAlias();
		}
		exportRow.addContent(new Element(PROXY_ALIAS).setText(proxyAlias));
	}
}
