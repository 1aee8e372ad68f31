/*
 * Represents a server together with the set of updates to install on it. It is built either from
 * one update, kept only if the server is checked, or from XML whose updates text lists update ids.
 * update() merges another server's state and, when that server is checked, its updates.
 * addDependServer decides whether this server joins a dependency set, and checkCollides splits its
 * pending updates against colliding ones.
 */
package com.sydalia.infra.update.core.server;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.Update;
import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.infra.update.core.UpdatesIds;
import com.sydalia.infra.update.core.UpdatesSet;
import com.sydalia.infra.update.core.load.KnownUpdates;
import com.sydalia.infra.update.core.load.UpdateLoader;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class ServerWithUpdates extends Server {

	public static final String UPDATES = "updates";

	public static final String UPDATES_DESCRIPTION = "updates-description";

	/**
	 * Starts empty; getUpdates returns this live set, so callers can change it.
	 */
	private UpdatesSet m_updatesToInstall = new UpdatesSet();

	public ServerWithUpdates(Update update, DbServer dbServer, ServerStatus status) throws PssInternalException {
		super(dbServer, status);
		// The update is recorded only if the server is already checked once the base constructor
		// has run; an unchecked server starts with no updates.
		if (isChecked()) {
			m_updatesToInstall.add(update);
		}
	}

	public ServerWithUpdates(Element xml) throws PssInternalException {
		super(xml);
		// The updates child must be present; its text is parsed as a nice-string set and each
		// entry becomes an UpdateId.
		String updatesStr = XmlUtility.getChildTextMandatory(xml, UPDATES);
		EnhancedSet<String> niceUpdates = EnhancedSet.fromNiceString(updatesStr);
		for (String niceUpdate : niceUpdates) {
			UpdateId updateId = new UpdateId(niceUpdate);
			m_updatesToInstall.add(updateId);
		}
	}

	@Override
	public Parameters getParameters(Object config) throws PssInternalException {
		UiLanguage language = (UiLanguage) config;
		Parameters parameters = super.getParameters(config);
		parameters.setParameter(UPDATES, m_updatesToInstall.toString());
		parameters.setParameter(UPDATES_DESCRIPTION,m_updatesToInstall.getShortDescription(language, true));
		return parameters;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}

	@Override
	public void update(Server otherServer) {
		super.update(otherServer);
		// Base state is always merged first; updates are unioned in only from a checked other
		// server that is also a ServerWithUpdates.
		if( otherServer.isChecked() && otherServer instanceof ServerWithUpdates){
			ServerWithUpdates second = (ServerWithUpdates) otherServer;
			m_updatesToInstall.addAll(second.m_updatesToInstall);
		}
	}
	
	
	public UpdatesSet getUpdates() {
		return m_updatesToInstall;
	}

	@Override
	public String toString() {
		return super.toString() + " updates: " + m_updatesToInstall.toString();
	}

	public void addDependServer(ServersWithUpdates dependencies, boolean shouldBeChecked, DbServer uncheckServer,
			boolean ignoreEssentialsDuringUncheck) throws PssInternalException {
		// Nothing is added when the server is already in the wanted state or is up to date; this
		// method never changes the checked state itself, it only collects the server into
		// dependencies.
		if (isChecked() == shouldBeChecked) {
			return;
		}
		if (getStatus().isUpToDate()) {
			return;
		}
		if (shouldBeChecked) {
			// With the mandatory-only filter, servers whose status is not APPLY_MADATORY are
			// skipped when checking.
			if (ignoreEssentialsDuringUncheck && !getStatus().equals(ServerStatus.APPLY_MADATORY)) {
				// this is a mandatory only filter
				return;
			}
			if (getStatus().isBlocked()) {
				// Error 21308 names the server the user acted on as checked-server and this
				// blocked server as depend-server.
				InfraException exception = new InfraException(null, "cannot check blocked");
				exception.setErrorNumber(21308);
				exception.setParameter("checked-server", uncheckServer.getName());
				exception.setParameter("depend-server", getServer().getName());
				throw exception;
			}
		}
		dependencies.add(this);
	}

	/**
	 * new updates go to a list, and should be installed together (=current install servers)
	 * others are (colliding) but already contained in the install -> they go to the already installed update
	 */
	public boolean checkCollides(UpdatesIds newUpdates, UpdatesIds installedUpdates) throws PssInternalException {
		boolean isColliding = false;
		// For each pending update, every known colliding update is loaded; when a colliding update
		// does not require installation on this server, the pending id goes to newUpdates and the
		// colliding id to installedUpdates. The result is true if at least one such collision was
		// found.
		for (Update update : m_updatesToInstall) {
			UpdatesIds colliding = KnownUpdates.getInstance().getColliding(update.getId());
			for (UpdateId collide : colliding) {
				Update collideUpdate = UpdateLoader.loadUpdate(collide);
				boolean serverRequireInstall = collideUpdate.isServerRequireInstall(getServer(), false);
				if( !serverRequireInstall ){
					// we have a collision!
					newUpdates.add(update.getId());			
					installedUpdates.add(collide);
					isColliding = true;
				}
			}
		}
		return isColliding;
	}

}
