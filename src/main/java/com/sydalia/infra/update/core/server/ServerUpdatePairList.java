/*
 * Holds the server and update pairs shown for an update run, in list order. Pairs are added one
 * per server, then checked in bulk or by availability, filtered by checked state, and printed as a
 * parameter list answering an XML request. fillInstallationsDetails must run after the pairs
 * exist, since it attaches installations only to servers already in the list.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Objects;

import org.jdom.Element;

public class ServerUpdatePairList extends LinkedList<ServerUpdatePair> {

	public ServerUpdatePairList() {
	}

	/**
	 * Creates one pair per server, all sharing the same update, status and time; duplicates
	 * already in the list are not filtered out.
	 */
	public void add(Update update, DbServers servers, ServerStatus status, long updateTime)
			throws PssInternalException {
		for (DbServer server : servers) {
			add(new ServerUpdatePair(server, status, update, updateTime));
		}
	}

	/**
	 * Scans the list in order and returns only the first pair whose server matches, or null when
	 * none does.
	 */
	public ServerUpdatePair getFirstByServer(DbServer server) {
		for (ServerUpdatePair serverAndUpdate : this) {
			if (serverAndUpdate.getServer().equals(server)) {
				return serverAndUpdate;
			}
		}
		return null;
	}

	public void setChecked(boolean checked) {
		for (ServerUpdatePair server : this) {
			server.setChecked(checked);
		}
	}

	/**
	 * Disabled servers keep whatever checked state they already had; nothing is unchecked here.
	 */
	public void setCheckedIfPossible() {
		for (ServerUpdatePair server : this) {
			if (!server.isDisabled()) {
				server.setChecked(true);
			}
		}
	}

	/**
	 * addIfNotExists keeps a server that appears in several pairs from being listed more than
	 * once.
	 */
	public DbServers getServers() {
		DbServers servers = new DbServers();
		for (ServerUpdatePair server : this) {
			servers.addIfNotExists(server.getServer());
		}
		return servers;
	}

	/**
	 * Returns a new list holding the same pair objects; the original list is left unchanged.
	 */
	public ServerUpdatePairList filterByChecked(boolean checked) {
		ServerUpdatePairList pairList = new ServerUpdatePairList();
		for (ServerUpdatePair server : this) {
			if (server.isChecked() == checked) {
				pairList.add(server);
			}
		}
		return pairList;
	}

	public void print(UiLanguage language, Element request, PrintStream out) throws PssInternalException {
		ObjectWithParametersList<ServerUpdatePair> serverUpdatePairParametersList = new ObjectWithParametersList<ServerUpdatePair>();
		serverUpdatePairParametersList.addAll(this);
		serverUpdatePairParametersList.setConfiguration(language);

		LinkedList<String> multiItems = new LinkedList<String>();
		// Installations are handled as a multi-valued field, and the description goes out as
		// CDATA, using the same literal key ServerUpdatePair sets.
		multiItems.add(ServerUpdatePair.INSTALLATIONS);

		HashSet<String> cdata = new HashSet<String>();
		cdata.add("description");
		serverUpdatePairParametersList.handleListOrFilterRequest(request, out, null, cdata, multiItems, null);
	}

	@Override
	public String toString() {
		return "servers:\n" + new EnhancedList<>(this).toNiceString("\n");
	}

	public void fillInstallationsDetails() throws PssInternalException {
		DbInstallations installationsFromProducts;
		// Installations of servers not in the list are skipped, and each installation goes only to
		// the first pair of its server, so later pairs for that server keep empty installation
		// text.
		installationsFromProducts = DbInstallations.loadAll(false);
		for (DbInstallation installation : installationsFromProducts) {
			ServerUpdatePair firstByServer = getFirstByServer(installation.getServer());
			if (firstByServer != null) {
				firstByServer.addInstallationDetails(installation);
			}
		}

	}

	/**
	 * Matches on server and update only, ignoring status and time, unlike equals(); Objects.equals
	 * lets two null updates match.
	 */
	public boolean containsByServerAndUpdate(ServerUpdatePair pair) {
		for (ServerUpdatePair serverUpdatePair : this) {
			if (serverUpdatePair.getServer().equals(pair.getServer())
					&& Objects.equals(serverUpdatePair.getUpdate(), pair.getUpdate())) {
				return true;
			}
		}
		return false;
	}

}
