/*
 * Removes JDBC connection pools from each proxy's registry when no matching server or instance
 * exists in the database. doWorkOnMainJvm walks every proxy. updatePools reads that proxy's pool
 * subtree under /main/registry_proxies and writes it to a backup file, and scanPools hands each
 * pool element to handlePool. handlePool splits the element name into instance and server using
 * the host child. checkInstance then deletes the pool when the lookup fails. One registry sync
 * runs after all proxies are done.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.registry.sync.RegistrySync;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class DriverCleanPools extends DriverRunThroughMainLocally {


    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        for (DbProxy proxy : DbProxies.loadAll(true)) {
            updatePools(proxy);
        }

        // The sync runs once, after every proxy has been processed.
        new RegistrySync().sync();
    }


    private void updatePools(DbProxy proxy) throws PssInternalException {
        Element pools = QuickRegistry.getTree("/main/registry_proxies/proxy" + proxy.getId() + "/registry/connection-pools/jdbc/pools/");
        // The backup is written before any deletion, one file per proxy id, for example
        // pools_backup_proxy_3 for proxy 3.
        new XmlPrinter(pools).print(getOutputFile("pools_backup_proxy_" + proxy.getId()));
        scanPools(pools, proxy);
    }

    private void scanPools(Element pools, DbProxy proxy) throws PssInternalException {
        for (Element pool : XmlUtility.getChildren(pools)) {
            handlePool(pool, proxy);
        }
    }

    private void handlePool(Element pool, DbProxy proxy) throws PssInternalException {
        //pool names are built as <instance>-<server>
        String name = pool.getName();
        String serverName = pool.getChildText("host");
        // lastIndexOf still finds the server part when the instance name contains dashes. For
        // example, pool "prod-db-host1" with host "host1" gives pos 7 and instance "prod-db".
        int pos = name.lastIndexOf("-" + serverName);
        // A pool whose name does not contain "-" followed by its host is skipped and kept.
        if (pos == -1) {
            return;
        }

        String instanceName = name.substring(0, pos);
        String type = pool.getChildText("type");

        checkInstance(serverName, instanceName, type, proxy);
    }

    private void checkInstance(String serverName, String instanceName, String type, DbProxy proxy) throws PssInternalException {
        if (isInstanceExist(serverName, instanceName, type, proxy)) {
            return;
        }

        //pool need to be removed
        removePool(instanceName + "-" + serverName, proxy);
    }

    /**
     * Returns false as soon as the server is missing, so the instance lookup runs only against a
     * server that exists on this proxy.
     */
    private boolean isInstanceExist(String serverName, String instanceName, String type, DbProxy proxy) throws PssInternalException {
        DbServer dbServer = DbServer.loadByProxyAndName(proxy, serverName, true, false);
        if (dbServer == null) {
            return false;
        }
        TechnologyCode technology = getTechnologyFromType(type);
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, technology, instanceName, true, false);
        if (dbInstance == null) {
            return false;
        }
        return true;
    }

    /**
     * Only the type "udb", in any letter case, maps to DB2; every other value is treated as
     * Oracle.
     */
    private TechnologyCode getTechnologyFromType(String type) {
        if (type.equalsIgnoreCase("udb")) {
            return RegisteredProductDb2.TECHNOLOGY_DB2;
        }
        return RegisteredProductOracle.TECHNOLOGY_ORACLE;
    }

    private void removePool(String poolName, DbProxy dbProxy) throws PssInternalException {
        CliLogger.infoToScreen("removing pool: " + poolName);
        // This path is relative to the registry of the given proxy, unlike the
        // /main/registry_proxies path read in updatePools.
        QuickRegistry.delete("/registry/connection-pools/jdbc/pools/" + poolName, false, dbProxy);
    }
}
