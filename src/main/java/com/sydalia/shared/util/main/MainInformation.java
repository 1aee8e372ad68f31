/*
 * Answers whether this machine is the main server and caches the answer until an expiration file
 * reports it expired. Recomputing clears site and alias caches and checks whether the main
 * infrastructure type is installed on the local database server. The main URL is looked up with
 * the MainThread flag temporarily switched, and each such switch is restored in a finally block.
 */
package com.sydalia.shared.util.main;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.AliasTranslator;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.ExpirationFile;

public class MainInformation {
    /**
     * Its path is resolved once, at class load, and isMainServer consults it on each call to
     * decide when the cached answer must be discarded.
     */
    private static volatile ExpirationFile m_expiration = new ExpirationFile(CommunicationRootFolder.getFullPath("./infra/listener/etc/main_expires.txt"));
    /**
     * Null means "not yet computed"; isMainServer fills it in.
     */
    private static volatile Boolean m_isMainMachine = null;

    /**
     * The expiration check runs before the null check, so an expired answer is recomputed on the
     * same call. Class-level synchronization keeps two callers from running initialize together.
     */
    public static synchronized boolean isMainServer() throws PssInternalException {
        if(m_expiration.isExpired()) {
            m_isMainMachine = null;
        }
        if(m_isMainMachine == null) {
            initialize();
        }
        return m_isMainMachine;
    }

    private static void initialize() throws PssInternalException {
        // Until the database manager is ready, the machine counts as main, and that true answer
        // stays cached until the expiration file reports expiry.
        if( ! PmdbManager.getInstance().isReady()) {
            m_isMainMachine = true;
            return;
        }
        // Clearing these caches makes the lookup below read current site configuration and
        // aliases.
        SiteConfigParms.clearCache();
        AliasTranslator.clearCache();
        boolean isMain = MainThread.isMainThread();
        try {
            // The flag is forced false for the lookup and restored in finally, even when the
            // lookup throws.
            MainThread.setMainThread(false);
            DbServer local = new SiteConfigParms().getLocalDbServerByPort();
            m_isMainMachine = RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(local, false);
        } finally {
            MainThread.setMainThread(isMain);
        }
    }

    public static String getMainHost() throws PssInternalException {
        return MainRegistryDetails.getInstance().getMainHost();
    }

    public static int getMainPort() throws PssInternalException {
        return MainRegistryDetails.getInstance().getMainPort();
    }

    public static String getMainUrl() throws PssInternalException {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        // Before the manager is ready, the manager's own proxy URL is returned.
        if( ! pmdbManager.isReady()) {
            return pmdbManager.getProxy().getUrl();
        }
        boolean isMain = MainThread.isMainThread();
        try {
            // Here the flag is forced true for the proxy lookup, the opposite of initialize, and
            // restored afterwards.
            MainThread.setMainThread(true);
            DbProxy dbProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
            return dbProxy.getUrl();
        } finally {
            MainThread.setMainThread(isMain);
        }
    }

    public static String getMainUrl(String groupName) throws PssInternalException {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        if( ! pmdbManager.isReady()) {
            return pmdbManager.getProxy().getUrl();
        }
        boolean isMain = MainThread.isMainThread();
        try {
            MainThread.setMainThread(true);
            DbProxy dbProxy = RegisteredProductInfrastructure.TYPE_MAIN.getProxy();
            return dbProxy.getUrl();
        } finally {
            MainThread.setMainThread(isMain);
        }
    }

    public static void setMainThread(boolean isMain) throws PssInternalException {
        MainThread.setMainThread(isMain);
    }

    public static final void clearCache() throws PssInternalException {
        m_expiration.clearCache();
    }

    /**
     * Returns quietly on the main server and otherwise throws InfraException; errors from
     * isMainServer propagate unchanged.
     */
    public static void verifyMainServer() throws PssInternalException {
        if(isMainServer()) {
            return;
        }
        throw new InfraException(null, "this must be invoked on the main Precise FocalPoint server");
    }

}
