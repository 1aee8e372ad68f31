/*
 * Collects the per-server progress trackers for one apply run, keyed by DbServer, together with
 * the names of servers that reported errors. Status calls are passed to the matching tracker while
 * holding this object's lock, and checkErrorForFailed turns recorded failures into one exception.
 * In GUI mode the object is stored in the session under its class, so print can later render every
 * tracker as a "rowset" element; deleteFromSession removes it.
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.update.core.Update;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashSet;
import java.util.Hashtable;

import org.jdom.Element;

public class ProgressServersInstallations {

    /**
     * Holds server names rather than DbServer objects, so failures are matched back to servers by
     * name.
     */
    private HashSet<String> m_failed;
    private Hashtable<DbServer, ProgressServerInstallation> m_servers = new Hashtable<DbServer, ProgressServerInstallation>();

    public ProgressServersInstallations() {
        m_failed = new HashSet<String>();
    }

    public synchronized void addServer(DbServer dbServer, int updatesAmount, UpdateClassMode mode) throws PssInternalException {
        // Adding a server that is already present replaces its tracker and starts its progress
        // over.
        m_servers.put(dbServer, new ProgressServerInstallation(dbServer, updatesAmount, mode));
    }

    @Override
    public String toString() {
        return new EnhancedSet<ProgressServerInstallation>(m_servers.values()).toNiceString("\n");
    }

    /**
     * The server must have been added first, since its tracker is looked up directly and used
     * without a null check. Any non-null error marks it failed here as well as in the tracker.
     */
    public synchronized void updateServerStatus(DbServer server, Update update, boolean starting, Throwable error,
            UpdatesApplyParameters parameters)
            throws PssInternalException {
        if (error != null) {
            m_failed.add(server.getName());
        }

        m_servers.get(server).updateStatus(update, starting, error, parameters);
    }

    public synchronized void updateServerMessage(DbServer server, UiMessage message) throws PssInternalException {
        m_servers.get(server).updateMessage(message);
    }

    public synchronized void updateServerErrorGeneral(DbServer server, Throwable error) throws PssInternalException {
        m_failed.add(server.getName());

        m_servers.get(server).updateErrorGeneral(error);
    }

    public synchronized void checkErrorForFailed(UpdateClassMode mode, GuiApi guiApi) throws PssInternalException {
        // Nothing is thrown when no server has failed.
        if (m_failed.size() == 0) {
            return;
        }

        // In single-update mode, the error thrown names a failed server, with that
        // server's own details instead of a summary.
        if (mode.isOnlyOneUpdate()) {
            // Hashtable key order is unspecified, so with several failures which server gets named
            // is not fixed. throwError always throws, so the loop stops at the first failed server
            // it meets.
            for (DbServer dbServer : m_servers.keySet()) {
                if (m_failed.contains(dbServer.getName())) {
                    m_servers.get(dbServer).throwError();
                }
            }
        }

        // Reached in other modes, or in single-update mode when no tracked server's name is in the
        // failed set. The error number comes from the mode and the message lists every failed
        // name.
        InfraException e = new InfraException(null, "some servers failed");
        e.setErrorNumber(mode.getFailedSummaryResource(guiApi));
        e.setParameter("servers", new EnhancedSet<String>(m_failed).toNiceString());

        throw e;
    }

    /**
     * Returns without adding anything when the session holds no stored instance.
     */
    public static void print(Session session, Element response, UiLanguage language) throws PssInternalException {
        ProgressServersInstallations installations = (ProgressServersInstallations) session
                .getSessionObject(ProgressServersInstallations.class, false);

        if (installations == null) {
            return;
        }

        response.addContent(installations.toXml(language));
    }

    public void saveToSession(GuiApi guiApi) throws PssInternalException {
        // Outside GUI mode nothing is stored, so a later print call finds nothing to render.
        if (GuiApi.isGuiMode(guiApi)) {
            guiApi.setSessionObjectByClass(this);
        }
    }

    public static void deleteFromSession(GuiApi guiApi) throws PssInternalException {
        if (GuiApi.isGuiMode(guiApi)) {
            Session session = guiApi.getSession();
            session.removeSessionObject(ProgressServersInstallations.class.getName());
        }
    }

    /**
     * Synchronized like the status methods, so rows are rendered while no status update is
     * changing them.
     */
    private synchronized Element toXml(UiLanguage language) throws PssInternalException {
        Element servers = new Element("rowset");

        for (ProgressServerInstallation server : m_servers.values()) {
            servers.addContent(server.toXml(language));
        }

        return servers;
    }
}
