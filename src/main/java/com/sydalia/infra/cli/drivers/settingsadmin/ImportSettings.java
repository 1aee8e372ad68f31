/*
 * Imports dialog settings from an XML file. doImport first exports the current settings to a
 * timestamped backup file. It then parses the settings file and turns each child of the root into
 * a dialog entity through the subclass hooks. Every definition is validated and extracted before
 * insertDialogEntities writes any of them, and the change is then synced to all proxies, with each
 * proxy sent an informer request in the subclass's mode. setArguments must be called before
 * doImport, because the settings file and the dialog name are both read from those arguments.
 */
package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public abstract class ImportSettings {

	protected String m_settingsFile;

	protected Arguments m_arguments;

	protected abstract String getInformerMode();

	protected abstract void insertDialogEntities(List<DialogEntity<?>> dialogEntities) throws PssInternalException;

	protected abstract void extractDialogEntityRules(Element definition, DialogEntity<?> dialogEntity) throws PssInternalException;

	public void doImport(int userId) throws PssInternalException {

		// Kept in a field because the backup export runs with its own argument set and
		// loadSettings reads the path later.
		m_settingsFile = m_arguments.getArgument("settingsfile", true);

		backupOriginalSettings();

		Element settings = loadSettings();

		addSettings(settings, userId);
	}

	protected void backupOriginalSettings() throws PssInternalException {
		// export original settings and save to a file
		ExportSettings exportSettings = new ExportFactory().getDriver(m_arguments);
		
		String dialogName = m_arguments.getArgument("dialog", true);

		// The name joins the dialog argument and a time stamp, so for dialog "grouping" the file
		// becomes infra/cli2/backups/grouping_settings_<time>_backup.xml.
		String backupSettings = "infra/cli2/backups" + File.separator + dialogName + "_settings_"
				+ new EnhancedTime().getTimeForFileName() + "_backup.xml";

		// The export driver is chosen from the import's own arguments but runs with a fresh set
		// that holds only the backup path as its settings file.
		Arguments arguments = new Arguments(new String[] { "-settingsfile", backupSettings });

		exportSettings.setArguments(arguments);

		exportSettings.doExport();
	}

	private void addSettings(Element settings, int userId) throws PssInternalException {

		// First create a DialogEntity object for each definition node (without any db activity)
		List<DialogEntity<?>> dialogEntities = new ArrayList<DialogEntity<?>>();
		// A single invalid definition throws here, before insertDialogEntities runs for any of
		// them.
		for (Element definition: XmlUtility.getChildren(settings)) {
			validateDefinition(definition);
			dialogEntities.add(extractDefinition(definition));
		}
		//Now work with all DialogEntity objects - insert them to DB
		insertDialogEntities(dialogEntities);
		
		SyncProxy.syncToAllProxies(false, true, true);
		
		// Proxies are informed only after the sync, one informer request per proxy, whatever
		// proxy_alias the imported definitions named.
		for (DbProxy dbProxy: DbProxies.loadAll(true)) {
			informProxy(dbProxy.getId());
		}
		
	}

	protected void informProxy(int proxyId) throws PssInternalException {
		InformerParameters parameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), null, proxyId, getInformerMode());

		InformerRequestor requestor = new InformerRequestor();

		requestor.addRequest(parameters);

		requestor.send();
	}

	protected abstract DialogEntity<?> extractDefinition(Element definition) throws PssInternalException;

	protected void validateDefinition(Element definition) throws PssInternalException {
		String name = definition.getAttributeValue("name");

		// Null and empty names are both rejected before the length check, so name is never null
		// below.
		if (name == null || name.equals("")) {
			throw new InfraException(null, "Missing definition name.");
		}

		// A 50-character name passes and a 51-character one is rejected.
		if (name.length() > 50) {
			throw new InfraException(null, "The definition name " + name + " must be no longer than 50 characters");
		}

		String proxyAlias = definition.getAttributeValue("proxy_alias");

		// Without proxy_alias the definition applies to all proxies, but only when at most one
		// proxy exists. The "*" default is written back into the element so that
		// getDefinitionProxyId and importProxy read it later.
		if (new EnhancedString(proxyAlias).isEmptyOrNull()) {
			int numberOfNodes = DbProxies.loadAll(true).size();
			if (numberOfNodes > 1) {
				throw new InfraException(null, "In a multiple nodes configuration, proxy_alias is mandatory in the definition");
			}
			proxyAlias = "*";
			definition.setAttribute("proxy_alias", proxyAlias);
		}

		// "*" skips the lookup, and any failure while loading a named alias is reported as not
		// found.
		try {
			if (!proxyAlias.equals("*"))
				DbProxy.loadByAlias(proxyAlias, true);
		} catch (Exception e) {
			throw new InfraException(null, "proxy_alias " + proxyAlias + " not found");
		}
	}

	protected Element loadSettings() throws PssInternalException {
		XmlBuilder xmlImportFile = new XmlBuilder(m_settingsFile);

		return xmlImportFile.getRoot();
	}

	public void setArguments(Arguments argumets) {
		m_arguments = argumets;
	}

	public Element initializeParameter(String name, String value) {
		Element parameter = new Element("parameter");

		parameter.setAttribute("name", name);

		parameter.setAttribute("value", value);

		return parameter;
	}

	/**
	 * Appends two parameters, the resolved proxy id and the alias as written, so for alias "*"
	 * proxy_id becomes DbProxy.PROXY_ALL_ID.
	 */
	protected void importProxy(Element dialogDefinition, Element parameters) throws PssInternalException {
		int proxyId = getDefinitionProxyId(dialogDefinition);

		String proxyAlias = dialogDefinition.getAttributeValue("proxy_alias");

		parameters.addContent(initializeParameter("proxy_id", Integer.valueOf(proxyId).toString()));

		parameters.addContent(initializeParameter("proxy_alias", proxyAlias));
	}

	/**
	 * @return proxy id, -1 if the definition applies to all proxies
	 */
	public static int getDefinitionProxyId(Element dialogDefinition) throws PssInternalException {
		int proxyId = DbProxy.PROXY_ALL_ID;

		String proxyAlias = dialogDefinition.getAttributeValue("proxy_alias");

		// proxy_alias must be present here; for imported definitions, validateDefinition has
		// already set it, at least to "*".
		if (!proxyAlias.equals("*")) {
			DbProxy proxy = DbProxy.loadByAlias(proxyAlias, true);
			proxyId = Integer.valueOf(proxy.getId());
		}

		return proxyId;
	}

}
