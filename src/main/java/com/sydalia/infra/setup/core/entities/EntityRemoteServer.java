/*
 * Creates or removes server rows for servers known only through remote collection, with no
 * listener of their own. New rows get placeholder details from updateDbServer. Creation first
 * tries ServerLocator to reuse a matching server, unless setUseLocate turned that off. A per-name
 * lock stops two threads from inserting the same server twice. Removal happens only when no
 * listener was found at construction and the server has no instances or installations left; after
 * that, the removal is announced at once or handed to the delayed-servers set.
 */
package com.sydalia.infra.setup.core.entities;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.components.installers.server.ServerInformer;
import com.sydalia.infra.setup.core.server.ServerLocator;
import com.sydalia.infra.setup.core.types.os.OsVersion;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorOther;
import com.sydalia.infra.setup.core.types.os.types.OsTypeOther;
import com.sydalia.infra.virtualization.core.InformDelayedServers;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

/**
 * Handle the server information as learned from remote collection
 */
public class EntityRemoteServer {
    public final static String UNKNOWN = "N/A"; //$NON-NLS-1$

    private String m_serverName;
    private DbProxy m_proxy;
    /**
     * Computed once in the constructor; later listener changes are not seen by removeIfRequired.
     */
    private boolean m_hasBa; //has BA on server

    private boolean m_useLocator = true;

    /**
     * Guards only the lookup and creation of per-name lock objects in m_servers.
     */
    private volatile static Object m_locker =  new Object();
    /**
     * One lock object per server name, so inserts of different servers do not block each other.
     */
    private volatile static Hashtable<String, Object> m_servers = new Hashtable<String, Object>();

    private InformDelayedServers m_delayedServers;

    /**
     * delayedServers may be null
     */
    //**********************************************************************************************
    public EntityRemoteServer(DbProxy dbProxy, String serverName, InformDelayedServers delayedServers) throws PssInternalException {
        m_serverName = serverName;
        m_proxy = dbProxy;
        m_delayedServers = delayedServers;
        m_hasBa = RegisteredProductInfrastructure.containsListener(m_proxy, m_serverName, false);
    }

    //**********************************************************************************************
    public EntityRemoteServer(DbServer dbServer, InformDelayedServers vmInformServers) throws PssInternalException {
        this(dbServer.getProxy(), dbServer.getName(), vmInformServers);
    }

    //**********************************************************************************************
    public void setUseLocate(boolean locate){
        m_useLocator = locate;
    }

    //**********************************************************************************************
    public DbServer addNew() throws PssInternalException {
        return addNew(false);
    }

    //**********************************************************************************************
    /**
     * vmwareAutoAdded - the server is auto added by a VMWare and not really required.
     */
    public DbServer addNew(boolean vmwareAutoAdded) throws PssInternalException {
        // addNew and removeIfRequired both require the main thread.
        MainThread.verifyMainThread();

        if (!m_useLocator){
            return addNewSynchronized(vmwareAutoAdded);
        }

        //Check if there is another DB server that has the DNS name
        ServerLocator serverLocator = new ServerLocator(m_serverName, m_serverName, 0, true, false, true, true, m_proxy);
        DbServer dbServer = serverLocator.locate();
        if (dbServer==null){
            //This is a new server
            return addNewSynchronized(vmwareAutoAdded);
        }

        // A located server is reused and marked monitored instead of a new row being created.
        dbServer.setMonitored(true);
        dbServer.update();
        return dbServer;
    }

    //**********************************************************************************************
    private DbServer addNewSynchronized(boolean vmwareAutoAdded) throws PssInternalException {
        DbServer dbServer = new DbServer();
        dbServer.setName(m_serverName);
        dbServer.setFullName(m_serverName);
        dbServer.setCleanVersion("9.6.3.000");

        // Fills the placeholder details before the proxy is set and before insertion.
        updateDbServer(dbServer);
        dbServer.setProxy(m_proxy);

        Object lockServerObject;
        // Creating the lock under m_locker ensures that two threads with the same name get the
        // same lock object.
        synchronized (m_locker){
            lockServerObject = m_servers.get(m_serverName);
            if (lockServerObject == null){
                lockServerObject = new Object();
                m_servers.put(m_serverName, lockServerObject);
            }
        }

        synchronized (lockServerObject) {

            //Check if it is already added
            DbServer existsServer = DbServer.loadByProxyAndName(m_proxy, m_serverName, true, false);
            if (existsServer == null) {
                dbServer.add();
            } else {
                existsServer.setMonitored(true);
                existsServer.update();
                return existsServer;
            }
        }

        return dbServer;
    }

    //**********************************************************************************************
    public static void updateDbServer(DbServer dbServer) throws PssInternalException {
        dbServer.setInstallationFolder(UNKNOWN);
        dbServer.setOsFlavor(new OsFlavorOther());
        dbServer.setOsType(new OsTypeOther());

        dbServer.setBits(-1);
        dbServer.setCpus(-1);
        dbServer.setCores(-1);
        dbServer.setPort(-1);
        dbServer.setJre(false);
        dbServer.setBind(false);
        dbServer.setOsVersion(new OsVersion("0.0.0.0"));
        dbServer.setEnabled(true);
        dbServer.setMonitored(true);
        dbServer.setOsHardwareModel(UNKNOWN);
    }

    //**********************************************************************************************
    public void removeIfRequired(boolean realDelete) throws PssInternalException {
        MainThread.verifyMainThread();

        if (m_hasBa){
                return; //Not a VMware server
        }

        //There is no BA
        DbServer dbServer = DbServer.loadByProxyAndName(m_proxy, m_serverName, true, true);

        if ((dbServer.getInstances(realDelete).size() != 0) ||
            (dbServer.getInstallations(realDelete).size() != 0) ){
                return; //It has instances or installations
        }

        // The informer is built from the row before EntityServer.remove deletes it or marks it
        // unmonitored.
        ServerInformer informer = new ServerInformer(dbServer);
        new EntityServer(dbServer).remove(realDelete, false);

        if (m_delayedServers==null){
            // With no delayed set, the removal is synced and announced immediately; otherwise it
            // is queued on the delayed set.
            informer.syncAndinform("UNINSTALL");
        } else {
            m_delayedServers.removeServer(dbServer);
        }
    }
}
