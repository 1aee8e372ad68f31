/*
 * Manages a server row identified by proxy and alias. It can clone another server's properties,
 * fill details by querying the host, or remove the server together with its related records.
 * Removal first deletes updates, required updates, installations, cluster memberships and,
 * optionally, action items. The server row is then handled by the instances that remain: with any
 * instance, even an unmonitored one, its details are reset to placeholders; a real delete removes
 * the row only when no instance of any kind is left; a soft delete marks it unmonitored only when
 * no monitored instance is left. Mutating calls check for the main thread unless
 * setMainThreadOnly(false) is called.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.communication.services.ListenerIdCheck;
import com.sydalia.infra.db.DbActionItem;
import com.sydalia.infra.db.DbActionItems;
import com.sydalia.infra.db.DbClusterServer;
import com.sydalia.infra.db.DbClusterServers;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbUpdate;
import com.sydalia.infra.db.DbUpdateRequired;
import com.sydalia.infra.db.DbUpdates;
import com.sydalia.infra.db.DbUpdatesRequired;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.core.server.GetOs;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntityServer {
    private DbProxy m_proxy;
    private String m_alias;
    private String m_fullName;

    /**
     * True by default; each mutating method checks it before calling MainThread.verifyMainThread.
     */
    private boolean m_mainThreadOnly = true;

    //**********************************************************************************************
    public EntityServer(DbProxy dbProxy, String alias, String fullName){
        m_alias = alias;
        m_fullName = fullName;
        m_proxy = dbProxy;
    }

    //**********************************************************************************************
    public EntityServer(DbServer dbServer) throws PssInternalException {
        this(dbServer.getProxy(), dbServer.getName(), dbServer.getFullName());
    }

    //**********************************************************************************************
    public DbServer getDbServer(boolean includeUnmonitored, boolean mandatory) throws PssInternalException {
        return DbServer.loadByProxyAndName(m_proxy, m_alias, includeUnmonitored, mandatory);
    }

    //**********************************************************************************************
    public DbServer addClone(DbServer other) throws PssInternalException {
        if (m_mainThreadOnly){
            MainThread.verifyMainThread();
        }

        // The source is reloaded so the copy takes its current stored properties. Identity fields
        // are then overwritten with this entity's alias, full name and proxy.
        other.load();

        DbServer dbServer = new DbServer();
        dbServer.copyProperties(other);
        dbServer.setName(m_alias);
        dbServer.setFullName(m_fullName);
        dbServer.setProxy(m_proxy);
        dbServer.addOrUpdate();

        return dbServer;
    }

    //**********************************************************************************************
    public DbServer addByGetOs(int port, boolean hasJre) throws PssInternalException {
        if (m_mainThreadOnly){
            MainThread.verifyMainThread();
        }

        // Only a monitored existing row is reused here; otherwise a new row is filled and added by
        // addOrUpdate.
        DbServer dbServer = getDbServer(false, false);
        if (dbServer == null){
            dbServer = new DbServer();
        }

        GetOs getOs = new GetOs(m_fullName, port);
        // invoke must run before fillDbServer, which copies the OS details it gathered into the
        // row.
        getOs.invoke();
        getOs.fillDbServer(dbServer);

        // Contacts the host at the full name and port; its folder becomes the server's
        // installation folder.
        ListenerIdCheck check = new ListenerIdCheck(m_fullName, port);

        dbServer.setInstallationFolder(check.getFolder());
        dbServer.setEnabled(true);
        dbServer.setMonitored(true);
        dbServer.setJre(hasJre);
        dbServer.setName(m_alias);
        dbServer.setFullName(m_fullName);
        dbServer.setPort(port);
        dbServer.setRelay(false);
        dbServer.setBind(false);
        dbServer.setProxy(m_proxy);
        dbServer.setCleanVersion("9.6.3.000");

        dbServer.addOrUpdate();

        return dbServer;
    }

    //**********************************************************************************************
    public void remove(boolean realDelete, boolean deleteActionItems) throws PssInternalException {
        if (m_mainThreadOnly) {
            MainThread.verifyMainThread();
        }

        // Mandatory load; the server must exist for removal.
        DbServer dbServer = DbServer.loadByProxyAndName(m_proxy, m_alias, true, true);


        removeSeverRelations(dbServer, realDelete, deleteActionItems);

        // A server that still has instances, even unmonitored ones, is kept as a remote-only
        // placeholder with reset details.
        if (hasRemoteInstances(dbServer, true)) {
            EntityRemoteServer.updateDbServer(dbServer);
            dbServer.update();
        }

        if (realDelete){
            if (!hasRemoteInstances(dbServer, true)) {
                dbServer.delete();
            }
        } else {
            // A soft delete only marks the server unmonitored, and only when no monitored instance
            // remains. Otherwise the row keeps the monitored flag that updateDbServer set.
            if (!hasRemoteInstances(dbServer, false)) {
                dbServer.setMonitored(false);
                dbServer.update();
            }
        }

    }

    //**********************************************************************************************
    private boolean hasRemoteInstances(DbServer dbServer, boolean includeUnmonitored) throws PssInternalException{
        DbInstances instances = dbServer.getInstances(includeUnmonitored);
        if (instances.size() >0){
            return true;
        }
        return false;
    }

    //**********************************************************************************************
    private void removeSeverRelations(DbServer dbServer, boolean realDelete, boolean deleteActionItems) throws PssInternalException{
        for (DbUpdate dbUpdate : DbUpdates.loadByServerSortedByTimeStartingFromNewest(dbServer)){
            dbUpdate.delete();
        }

        for (DbUpdateRequired dbUpdateRequired : DbUpdatesRequired.loadByServer(dbServer)){
            dbUpdateRequired.delete();
        }

        for (DbInstallation dbInstallation : dbServer.getInstallations(true)){
            // Each installation is removed through EntityInstallation with the same realDelete
            // mode.
            new EntityInstallation(dbInstallation).remove(realDelete);
        }

        for (DbClusterServer dbClusterServer : DbClusterServers.loadByServer(dbServer)){
            dbClusterServer.delete();
        }

        // Action items are kept unless the caller asks for them to be deleted; EntityRemoteServer
        // passes false.
        if (deleteActionItems){
            for (DbActionItem item: DbActionItems.loadByServer(dbServer)) {
                item.delete();
            }
        }
    }

    public void setMainThreadOnly(boolean onlyMain){
        m_mainThreadOnly = onlyMain;
    }
}
