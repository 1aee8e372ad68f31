/*
 * Extends the internal support collector for the main server. It keeps the inherited service
 * handling, mode parsing and error handling, but collects a different set: action items, server,
 * instance and installation query results, known updates, server versions, an inventory report and
 * per-proxy extricate dumps, all in the same output folder. Most collectors catch their failure
 * and write the stack trace to their target file through handleError. getUpdates does not, so an
 * exception there ends the run before the inventory and extricate steps.
 */
package com.sydalia.infra.supportfiles.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cli.drivers.install.DriverExtricateAll;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.inventory.core.Inventory;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

public class RequestMi3InternalSupport extends RequestI3fpInternalSupport {
	public static final String SERVICE_ID_MAIN = "in-mi3-support-data";

	@Override
	protected void doWork(boolean modeFull) throws PssInternalException {
		// Marks the thread as main, unlike the base collector, which passes false.
		MainThread.setMainThread(true);
		getActionItem();
		getServers();
		getInstances();
		getInstallations();
		getUpdates();
		getVersions();
		getInventory();
		extricateAll();
	}

	private void extricateAll() throws PssInternalException {
		// Writes one file per proxy, named by its alias: alias east gives extricate_all_east.xml.
		// A failing proxy gets its stack trace in its own file and the loop moves on.
		for (DbProxy dbProxy : DbProxies.loadAll(true)) {
			String path = OUTPUT_FOLDER + "/extricate_all_" + dbProxy.getAlias() + ".xml";
			try {
				new DriverExtricateAll().extricateAll(path, dbProxy);
			}
			catch (Exception e) {
				handleError(e, path);
			}
		}
	}

	private void getInventory() throws PssInternalException {
		// The report is written as .xls; on failure the stack trace is written to that same path
		// as text.
		String path = OUTPUT_FOLDER + "/inventory.xls";
		try {
			new Inventory(null).createReport(path);
		}
		catch (Exception e) {
			handleError(e, path);
		}
	}

	private void getActionItem() throws PssInternalException {
		String path = OUTPUT_FOLDER + "/psin_action_item" + ".xml";
		try {
			ActionItems items = ActionItems.getAllItems();
			// Lists the items with the permissions of the user named admin; if that user cannot be
			// loaded, the error is written to the action-item file.
			int adminUserId = Users.loadUserByName("admin", true).getKey();
			
			items.list(path, new UserPermissionsManager(adminUserId));
		}
		catch (Exception e) {
			handleError(e, path);
		}
	}

	private void getServers() throws PssInternalException {
		// Runs a named query from the given query file with no parameters and writes the result
		// under OUTPUT_FOLDER.
		queryToFile("getServersForInstallerWithOther", "in_in_predefined_queries.xml", null, "psin_servers_list" + ".xml");
	}

	private void getInstances() throws PssInternalException {
		queryToFile("GetInstances", "in_support_files.xml", null, "psin_instances_list" + ".xml");
	}

	private void getInstallations() throws PssInternalException {
		queryToFile("GetInstallations", "in_support_files.xml", null, "psin_installations_list" + ".xml");
	}

	private void getUpdates() throws PssInternalException {
		String path = OUTPUT_FOLDER + "/updates" + ".out";
		// This step has no error handling, so a failure here propagates out of doWork.
		KnownUpdates.getInstance().printUpdates(UiLanguage.DEFAULT, path);
	}

	private void getVersions() throws PssInternalException {
		String path = OUTPUT_FOLDER + "/psin_server_versions" + ".xml";
		try {
			ServersVersions versions = UpdatesCache.getServersVersions(false);
			versions.print(UiLanguage.DEFAULT, null, new EnhancedFile(path).getUtf8PrintStream(false));
		}
		catch (Exception e) {
			handleError(e, path);
		}
	}

	/**
	 * Resolves outputFile under OUTPUT_FOLDER and writes the query's result XML there; if the
	 * query or the print fails, the stack trace is written to that file instead.
	 */
	private void queryToFile(String queryName, String queryFile, Parameters queryParameters, String outputFile) throws PssInternalException {
		String path = OUTPUT_FOLDER + "/" + outputFile;
		try {
			Element result = I3DbQuery.runAndCheck(queryName, queryFile, queryParameters);
			printXml(result, path);
			new XmlPrinter(result).print(path);
		}
		catch (PssInternalException e) {
			handleError(e, path);
		}
	}

	/**
	 * Errors are handled here, so printing failures do not reach the caller's catch.
	 */
	private void printXml(Element xml, String outputPath) throws PssInternalException {
		try {
			new XmlPrinter(xml).print(outputPath);
		}
		catch (PssInternalException e) {
			handleError(e, outputPath);
		}
	}

}
