/*
 * Holds one entry per server, each pairing a DbServer with the updates and status that apply to
 * it. Adding a server that is already present merges into the existing entry instead of adding a
 * second one. Checking or clearing a server also checks or clears the servers that depend on it;
 * these are worked out from focal installations, the main server and update manifests, and a CLI
 * run throws while a GUI user must approve. Checked servers are then built into a tree of
 * installer groups: the main server first, then each proxy's focals and collectors. Collision
 * checks, priority sorting, list printing and XML export also work on the same list.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.install.ServersGroupUpdatesInstaller;
import com.sydalia.infra.update.core.install.UpdateClassMode;
import com.sydalia.infra.update.core.install.UpdatesApplyParameters;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Lookups scan the list and compare DbServer with equals, so each lookup costs time in proportion
 * to the list's size.
 */
@SuppressWarnings("serial")
public class ServersWithUpdates extends LinkedList<ServerWithUpdates> {

	/**
	 * Error numbers for a selection change that would also change other servers: the CLI number is
	 * thrown, and the two GUI numbers depend on whether the change checks or clears.
	 */
	public static final int ERROR_CHECK_REQUIRED_CLI = 21344;
	public static final int ERROR_CHECK_REQUIRED_GUI = 21309;
	public static final int ERROR_CLEAR_REQUIRED = 21310;

	/**
	 * Error numbers for an update collision: the CLI number is thrown, and the GUI number goes
	 * with an Ignore/Abort prompt.
	 */
	public static final int ERROR_COLLISION_GUI = 21321;
	public static final int ERROR_COLLISION_CLI = 21322;

	public ServersWithUpdates() {
	}

	/**
	 * Each "row" child goes through the overridden add, so rows for the same server merge into one
	 * entry.
	 */
	public ServersWithUpdates(Element xml) throws PssInternalException {
		for (Object child : xml.getChildren("row")) {
			Element childXml = (Element) child;
			ServerWithUpdates server = new ServerWithUpdates(childXml);
			add(server);
		}
	}

	/**
	 * Routed through the overridden add so that incoming servers already present are merged, not
	 * duplicated.
	 */
	public void addAll(ServersWithUpdates addedServersUpdates) throws PssInternalException {
		for (ServerWithUpdates serverUpdate : addedServersUpdates) {
			add(serverUpdate);
		}
	}

	@Override
	public boolean add(ServerWithUpdates addedServerUpdate) {
		ServerWithUpdates existing = get(addedServerUpdate);
		if (existing == null) {
			super.add(addedServerUpdate);
		} else {
			existing.update(addedServerUpdate);
		}
		return true;
	}

	public ServerWithUpdates get(ServerWithUpdates server) {
		return get(server.getServer());
	}

	/**
	 * Returns the first entry whose server equals dbServer, or null when there is none.
	 */
	public ServerWithUpdates get(DbServer dbServer) {
		for (ServerWithUpdates existing : this) {
			if (existing.getServer().equals(dbServer)) {
				return existing;
			}
		}
		return null;
	}

	public void print(String fileName, UiLanguage language) throws PssInternalException {
		// The stream is closed through EnhancedOutputStream only after the whole list has been
		// printed.
		OutputStream out = new EnhancedFile(fileName).getOuputStream();
		print(out, language);
		new EnhancedOutputStream(out).close();
	}

	public void print(OutputStream out, UiLanguage language) throws PssInternalException {
		PrintStream print = new EnhancedOutputStream(out).getUtf8PrintStream();
		// A null request is passed, so the list handler runs without a list or filter request.
		print(null, print, language);
	}

	public void print(Element request, PrintStream print, UiLanguage language) throws PssInternalException {
		// The updates description is written as CDATA, so its text reaches the output without
		// escaping.
		HashSet<String> cdataElements = new HashSet<String>();
		cdataElements.add("updates-description");
		ObjectWithParametersList<ServerWithUpdates> list = new ObjectWithParametersList<ServerWithUpdates>();
		list.addAll(this);
		list.setConfiguration(language);
		list.handleListOrFilterRequest(request, print, null, cdataElements, null, null);
	}

	public Element toXml(UiLanguage language) throws PssInternalException {
		return toXml(language, "rowset");
	}

	public Element toXml(UiLanguage language, String rootName) throws PssInternalException {
		Element servers = new Element(rootName);
		for (ServerWithUpdates server : this) {
			servers.addContent(server.toXml(language));
		}
		return servers;
	}

	public void setStatus(ServerStatus status) {
		for (ServerWithUpdates server : this) {
			server.setStatus(status);
		}
	}

	public void setChecked(boolean checked) {
		for (ServerWithUpdates server : this) {
			server.setChecked(checked);
		}
	}

	@Override
	public String toString() {
		return "servers\n" + new EnhancedList<ServerWithUpdates>(this).toNiceString("\n");
	}

	/**
	 * Pairs for servers not yet listed create a new entry from the pair's update, server and
	 * status. Every entry is then merged with the pair, and in explicit mode the pair's update is
	 * also added to that server's update set.
	 */
	public void updateNotCheckedServers(ServerUpdatePairList nonSelectedList, boolean explicit) throws PssInternalException {
		for (ServerUpdatePair nonSelected : nonSelectedList) {
			ServerWithUpdates serverWithUpdates = get(nonSelected.getServer());
			if (serverWithUpdates == null) {
				serverWithUpdates = new ServerWithUpdates(nonSelected.getUpdate(), nonSelected.getServer(), nonSelected.getStatus());
				add(serverWithUpdates);
			}
			serverWithUpdates.update(nonSelected);

			if (explicit) {
				serverWithUpdates.getUpdates().add(nonSelected.getUpdate());
			}
		}
	}

	/**
	 * An empty list counts as all up to date.
	 */
	public boolean isAllUpToDate() {
		for (ServerWithUpdates server : this) {
			if (!server.getStatus().isUpToDate()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rejects a server missing from the list (21345) or a disabled one (21346). No checked flag
	 * changes until notifyDependencies has returned, so a throw or abort there leaves the
	 * selection as it was.
	 */
	public void updateServerSelection(GuiApi guiApi, DbServer dbServer, boolean check, DbServers otherIncludedServers) throws PssInternalException {
		ServerWithUpdates serverWithUpdates = get(dbServer);
		if (serverWithUpdates == null) {
			InfraException e = new InfraException(null, "server is not in servers list");
			e.setErrorNumber(21345);
			e.setParameter("name", dbServer.getName());
			e.addLogAdditionalParameter(dbServer.getNiceDescription());
			throw e;
		}

		// check that we can check the server
		if (serverWithUpdates.isDisabled()) {
			InfraException e = new InfraException(null, "update cannot be applied");
			e.setErrorNumber(21346);
			e.setParameter("name", dbServer.getName());
			throw e;
		}

		// Dependents are computed from the current state, before any checked flag is changed.
		ServersWithUpdates dependServers = getDependServers(dbServer, check);

		notifyDependencies(guiApi, dependServers, dbServer, check, otherIncludedServers);

		serverWithUpdates.setChecked(check);
		for (ServerWithUpdates changeServer : dependServers) {
			changeServer.setChecked(check);
		}
	}

	private void notifyDependencies(GuiApi guiApi, ServersWithUpdates dependServers, DbServer dbServer, boolean check, DbServers otherIncludedServers) throws PssInternalException {
		// This mutates the dependServers passed in, which is the same list the caller loops over
		// next, so servers removed here are neither reported nor re-checked.
		if (otherIncludedServers != null) {
			dependServers.removeAll(otherIncludedServers);
		}

		// Nothing else would change, so no approval is needed.
		if (dependServers.size() == 0) return;

		InfraException e = new InfraException(null, "approve dependecies change");
		e.setParameter("origin", dbServer.getName());
		e.setParameter("servers", dependServers.getNiceList());

		// Without a GUI no one can be asked, so the change is refused by throwing.
		if (!GuiApi.isGuiMode(guiApi)) {
			e.setErrorNumber(ERROR_CHECK_REQUIRED_CLI);
			throw e;
		}

		if (check) {
			e.setErrorNumber(ERROR_CHECK_REQUIRED_GUI);
		} else {
			e.setErrorNumber(ERROR_CLEAR_REQUIRED);
		}

		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		UserResponse response = guiApi.signalUserAction(request, e);
		// Only OK lets the caller go on; Cancel or any other button aborts the process.
		if (response.getButton().equals(ButtonType.OK)) return;

		guiApi.signalProcessAbort(e);
	}

	/**
	 * Server names are joined through EnhancedSet for the approval message.
	 */
	private String getNiceList() throws PssInternalException {
		LinkedList<String> names = new LinkedList<String>();
		for (ServerWithUpdates server : this) {
			names.add(server.getServer().getName());
		}
		return new EnhancedSet<String>(names).toNiceString();
	}

	/**
	 * Servers found through focal/main relations pass onlyMandatory as true, while servers named
	 * by manifests as dynamically required pass false. Both passes add into the same result list.
	 */
	private ServersWithUpdates getDependServers(DbServer dbServer, boolean check) throws PssInternalException {
		ServersWithUpdates dependencies = new ServersWithUpdates();
		addDependServers(true, dependencies, dbServer, check, getRelevantServers(dbServer, check)); // add server depends on dbServer
		addDependServers(false, dependencies, dbServer, check, getDynamicRequired(dbServer, check));
		return dependencies;
	}

	private void addDependServers(boolean onlyMandatory, ServersWithUpdates dependencies, DbServer dbServer, boolean check, DbServers releventServers) throws PssInternalException {
		// Relevant servers that are not in this list are ignored; whether a listed one becomes a
		// dependent is decided by its own addDependServer.
		for (DbServer relevant : releventServers) {
			ServerWithUpdates server = get(relevant);
			if (server == null) continue;
			server.addDependServer(dependencies, check, dbServer, onlyMandatory);
		}
	}

	private DbServers getRelevantServers(DbServer dbServer, boolean check) throws PssInternalException {
		// An origin that is already up to date cannot drag in dependents, so an empty set is
		// returned.
		ServerWithUpdates server = get(dbServer);
		if (server != null) {
			if (server.getStatus().isUpToDate()) {
				return new DbServers(); // cannot be dependency
			}
		}

		DbServers relevant;
		if (check) {
			relevant = getRelevantServersForCheck(dbServer);
		} else {
			relevant = getRelevantServersForClear(dbServer);
		}
		// The origin server is removed so it never counts as its own dependent.
		relevant.remove(dbServer);
		return relevant;
	}

	private DbServers getDynamicRequired(DbServer dbServer, boolean check) throws PssInternalException {
		DbServers required = new DbServers();
		// Unions the dynamic requirements from every update across all entries; a manifest
		// returning null adds nothing.
		for (Update update : getUpdates()) {
			DbServers added = update.getManifest().getDynamicRequired(dbServer, check);
			if (added != null) {
				required.addAll(added);
			}
		}

		required.remove(dbServer);
		return required;
	}

	private DbServers getRelevantServersForClear(DbServer dbServer) throws PssInternalException {
		DbServers relevant = new DbServers();
		// Assumes dbServer is listed, which updateServerSelection has already ensured; otherwise
		// the status lookup would fail on null.
		ServerWithUpdates server = get(dbServer);
		if (!server.getStatus().equals(ServerStatus.APPLY_MADATORY)) {
			return relevant;
		}

		// Clearing an origin only spreads to other servers when its status is APPLY_MADATORY and
		// it has a FOCAL installation.
		if (dbServer.getInstallations(false).filterByInstallationType(InstallationCode.FOCAL).size() == 0) {
			return relevant; // if not i3fp, there is no effect.
		}

		relevant = UpdatesCache.getAllServers(dbServer.getProxy());

		// With block-attach or upgrade updates, the set grows to every server when the proxy's
		// servers include the main server or a block-attach-all update is present.
		if (getUpdates().isContainingBlockAttach() || getUpdates().isContainingUpgrade()) {
			DbServer mainServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
			if (relevant.contains(mainServer) || getUpdates().isContainingBlockAttachAll()) {
				relevant = DbServers.loadAll(false, false);
			}
		}

		return relevant;
	}

	private DbServers getRelevantServersForCheck(DbServer dbServer) throws PssInternalException {
	    // A block-attach-all update makes every focal server in the installation a candidate,
	    // whatever its proxy.
	    if (getUpdates().isContainingBlockAttachAll()) {
	        return DbInstallations.loadByTypeGlobal(InstallationCode.FOCAL, false).getServers();
	    }
	    
		DbServers relevant = DbInstallations.loadByProxyAndType(dbServer.getProxy(), InstallationCode.FOCAL, false).getServers();
		if (getUpdates().isContainingBlockAttach() || getUpdates().isContainingUpgrade()) {
			DbServer mainServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
			// When the main server was newly added, the focal servers on the main server's proxy
			// are added too, so both proxies' focals are covered.
			if (relevant.addIfNotExists(mainServer)) {
				DbServers mainFocals = DbInstallations.loadByProxyAndType(mainServer.getProxy(), InstallationCode.FOCAL, false).getServers();
				relevant.addIfNotExist(mainFocals);
			}
		}
		return relevant;
	}

	/**
	 * Rebuilt on each call from the current entries, so it reflects the latest merges and
	 * removals.
	 */
	private UpdatesSet getUpdates() throws PssInternalException {
		UpdatesSet updates = new UpdatesSet();
		for (ServerWithUpdates server : this) {
			updates.addAll(server.getUpdates());
		}
		return updates;
	}

	/**
	 * Builds a group tree with the main server at the top. RESTART_INSTALL stops there. Otherwise
	 * each FOCAL component server gets its own proxy subgroup, and the shared addedServers set
	 * makes each server land only in the first group that reaches it.
	 */
	public ServersGroupUpdatesInstaller getInstallers(UpdatesApplyParameters parameters) throws PssInternalException {
		DbServers addedServers = new DbServers();
		ServersGroupUpdatesInstaller mainGroup = new ServersGroupUpdatesInstaller("main");

		// add main server first
		DbServer mainServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		addServerForInstaller(mainServer, addedServers, mainGroup, parameters);

		if (parameters.getMode().equals(UpdateClassMode.RESTART_INSTALL)) {
			return mainGroup;
		}

		// add all other servers
		for (DbServer proxyI3fpServer : DbInstallations.loadByComponentInstallationTypeGlobal(RegisteredProductInfrastructure.TYPE_FOCAL, false).getServers()) {
			ServersGroupUpdatesInstaller proxyGroup = new ServersGroupUpdatesInstaller("proxy " + proxyI3fpServer.getName());
			mainGroup.addSubGroup(proxyGroup);

			addServerForInstaller(proxyI3fpServer, addedServers, proxyGroup, parameters);
			addInstallersForProxy(addedServers, proxyGroup, proxyI3fpServer, parameters);
		}

		return mainGroup;
	}

	private void addInstallersForProxy(DbServers addedServers, ServersGroupUpdatesInstaller proxyGroup, DbServer proxyI3fpServer, UpdatesApplyParameters parameters) throws PssInternalException {
		// The collectors group is nested inside the focals group, not next to it.
		ServersGroupUpdatesInstaller focalsGroup = new ServersGroupUpdatesInstaller("focals");
		proxyGroup.addSubGroup(focalsGroup);

		for (DbServer focalServer : DbInstallations.loadByProxyAndType(proxyI3fpServer.getProxy(), InstallationCode.FOCAL, false).getServers()) {
			addServerForInstaller(focalServer, addedServers, focalsGroup, parameters);
		}

		ServersGroupUpdatesInstaller collectorsGroup = new ServersGroupUpdatesInstaller("collectors");
		focalsGroup.addSubGroup(collectorsGroup);
		
		// Collectors are all servers that UpdatesCache holds for the proxy; focals already placed
		// are skipped through addedServers.
		for (DbServer collectorServer : UpdatesCache.getAllServers(proxyI3fpServer.getProxy())) {
			addServerForInstaller(collectorServer, addedServers, collectorsGroup, parameters);
		}
	}

	private void addServerForInstaller(DbServer dbServer, DbServers addedServers, ServersGroupUpdatesInstaller installer, UpdatesApplyParameters parameters) throws PssInternalException {
		// Skips servers that are not listed, not checked or already placed. Each server that is
		// placed is also registered with the progress tracker at 0.
		ServerWithUpdates serverWithUpdates = get(dbServer);
		if (serverWithUpdates == null) {
			return;
		}

		if (!serverWithUpdates.isChecked()) {
			return;
		}

		if (addedServers.contains(dbServer)) {
			return; // skip already added
		}

		installer.addServer(serverWithUpdates, parameters);
		addedServers.add(dbServer);
		parameters.getProgress().addServer(dbServer, 0, parameters.getMode());
	}

	public void checkCollides(GuiApi guiApi, boolean skipCollides) throws PssInternalException {
		// A skip request bypasses the check entirely, so no prompt or exception appears.
		if (skipCollides) return;

		UpdatesIds newUpdates = new UpdatesIds();
		UpdatesIds installedUpdates = new UpdatesIds();
		HashSet<String> collidesServers = new HashSet<String>();
		// Each entry adds its ids into the shared newUpdates and installedUpdates, so the message
		// lists the ids gathered from every entry.
		for (ServerWithUpdates existing : this) {
			if (existing.checkCollides(newUpdates, installedUpdates)) {
				collidesServers.add(existing.getServer().getName());
			}
		}

		if (collidesServers.size() == 0) return;

		InfraException e = new InfraException(null, "collision error");
		e.setParameter("servers", new EnhancedSet<String>(collidesServers).toNiceString());
		e.setParameter("new-updates", newUpdates.toString());
		e.setParameter("old-updates", installedUpdates.toString());
		if (!GuiApi.isGuiMode(guiApi)) {
			e.setErrorNumber(ERROR_COLLISION_CLI);
			throw e;
		}
		e.setErrorNumber(ERROR_COLLISION_GUI);
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.IGNORE);
		buttons.add(ButtonType.ABORT);
		NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		UserResponse response = guiApi.signalUserAction(request, e);
		// IGNORE goes ahead with the collision; ABORT or any other button aborts the process.
		if (response.getButton().equals(ButtonType.IGNORE)) return;

		guiApi.signalProcessAbort(e);
	}

	/**
	 * Returns a new set, so callers may change it without touching the checked flags.
	 */
	public DbServers getCheckedServers() {
		DbServers dbServers = new DbServers();
		for (ServerWithUpdates server : this) {
			if (server.isChecked()) {
				dbServers.add(server.getServer());
			}
		}
		return dbServers;
	}

	/**
	 * Disabled servers keep their current flag; no server is cleared.
	 */
	public void selectAll() {
		for (ServerWithUpdates server : this) {
			if (server.isDisabled()) continue;
			server.setChecked(true);
		}
	}

	/**
	 * Returns true when at least one given server was present and removed; absent ones are
	 * ignored.
	 */
	public boolean removeAll(DbServers dbServers) {
		boolean removed = false;
		for (DbServer dbServer : dbServers) {
			if (remove(dbServer)) {
				removed = true;
			}
		}
		return removed;
	}

	public boolean remove(DbServer dbServer) {
		ServerWithUpdates server = get(dbServer);
		if (server != null) {
			// Removes the found entry through the inherited remove(Object).
			remove(server);
			return true;
		}
		return false;
	}

	/**
	 * Builds this order: main installations of the registered product, then that product's focal
	 * servers, then focal servers of any product, then the rest in their old order. For example, a
	 * list of [other, foreign focal, main] becomes [main, foreign focal, other].
	 */
	public void sortByPriority() throws PssInternalException {
		ServersWithUpdates sorted = new ServersWithUpdates();
		addSorted(sorted, RegisteredProductInfrastructure.PRODUCT_CODE, RegisteredProductInfrastructure.INSTALLATION_MAIN);
		addSorted(sorted, RegisteredProductInfrastructure.PRODUCT_CODE, InstallationCode.FOCAL);
		addSorted(sorted, null, InstallationCode.FOCAL);
		// Whatever no bucket claimed is appended in its original order.
		sorted.addAll(this);

		clear();
		// Entries are unique by server, so re-adding through add causes no merging.
		addAll(sorted);
	}

	@SuppressWarnings("deprecation")
	private void addSorted(ServersWithUpdates sorted, ProductCode productCode, InstallationCode installationCode) throws PssInternalException {
		// Matches are removed through the iterator so each server lands only in the first bucket
		// it fits.
		Iterator<ServerWithUpdates> servers = iterator();
		while (servers.hasNext()) {
			ServerWithUpdates server = servers.next();
			DbInstallations serverInstallations = UpdatesCache.getInstallations(server.getServer());
			serverInstallations = serverInstallations.filterByInstallationType(installationCode);
			if (productCode != null) {
				serverInstallations = serverInstallations.filterByProduct(productCode);
			}
			if (serverInstallations.size() > 0) {
				sorted.add(server);
				servers.remove();
			}
		}
	}

	/**
	 * A checked server gets a new status only when every explicit update reports it up to date;
	 * entries with a null status in the map are left as they are.
	 */
	public void updateByExplicitOnlyView(UpdatesSet explicitUpdates) throws PssInternalException {
		HashMap<DbServer, ServerStatus> upToDateServers = getServersUpToDateByExplicit(explicitUpdates);

		for (ServerWithUpdates server : this) {
			if (!server.isChecked()) continue;

			ServerStatus status = upToDateServers.get(server.getServer());
			if (status == null) continue;

			server.setStatus(status);
		}
	}

	private HashMap<DbServer, ServerStatus> getServersUpToDateByExplicit(UpdatesSet explicitUpdates) throws PssInternalException {
		HashMap<DbServer, ServerStatus> upToDateServers = new HashMap<DbServer, ServerStatus>();
		// Every checked server starts mapped to null, meaning no explicit update has mentioned it
		// yet.
		for (DbServer server : getCheckedServers()) {
			upToDateServers.put(server, null);
		}
		for (Update update : explicitUpdates) {
			for (ServerUpdatePair pair : update.getServersPerUpdate(null)) {
				// An up-to-date pair records its status only for a server that is still a key, so
				// a server removed earlier is never re-added. For example, if U1 reports S up to
				// date and U2 does not, S is dropped whatever the order.
				if (pair.getStatus().isUpToDate()) {
					if (upToDateServers.containsKey(pair.getServer())) {
						upToDateServers.put(pair.getServer(), pair.getStatus());
					}
				} else {
					// One pair that is not up to date removes the server for good.
					upToDateServers.remove(pair.getServer());
				}
			}
		}
		return upToDateServers;
	}

}
