/*
 * Holds a list of installation records filled from named queries in an XML query file, and offers
 * in-memory filters and lookups over a list already loaded. Each static load method builds a
 * positional bind list in the order its query expects and passes it to one shared loader. The
 * loader runs the query, turns each row into a DbInstallation and frees the query afterwards. When
 * the PMDB manager reports it is not ready, the loader skips the query and returns only two
 * infrastructure installations obtained from the manager. The instance methods build new lists
 * from this one, and the code-based filters first load the matching product or type record.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Elements keep the order in which the query returned its rows, and nothing here removes
 * duplicates.
 */
public class DbInstallations extends LinkedList<DbInstallation>
{

    /**
     * Every named query used by this class is looked up in this one file.
     */
    private static final String QUERIES_FILE = "in_db_installations.xml";


    /**
     * The query name selects an entry in QUERIES_FILE, and the bind variables are matched to its
     * parameters by position.
     */
    private static DbInstallations loadByQuery(String queryName, QuickBind bind) throws PssInternalException
    {
        PmdbManager pmdbManager = PmdbManager.getInstance();
        if (!pmdbManager.isReady())
        {
            // PMDB not available yet: return only the infrastructure main and focal installations
            DbInstallations installations = new DbInstallations();
            // In this branch the query name and bind are not used, so the server, proxy, product,
            // type and monitoring criteria of the caller do not narrow the result.
            installations.add(pmdbManager.getInstallation(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                                                          RegisteredProductInfrastructure.INSTALLATION_MAIN.getCode()));
            installations.add(pmdbManager.getInstallation(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),
                                                          InstallationCode.FOCAL.getCode()));

            return installations;
        }

        // The query is created before the try block, so if creation fails there is no query to
        // free.
        I3DbResultSetQuery query = new I3DbResultSetQuery(queryName, QUERIES_FILE, bind.getVariables());
        HashMap<String, String> row;
        try
        {
            DbInstallations installations = new DbInstallations();
            // getNext returns null once the rows are exhausted, which ends the loop.
            while ((row = query.getNext()) != null)
            {
                DbInstallation installation = new DbInstallation(row, "");
                installations.add(installation);
            }
            return installations;
        }
        finally
        {
            // This runs whether the loop finishes normally or a row conversion throws, so the
            // query is freed on both paths.
            query.free();
        }
    }

    public static DbInstallations loadAll(boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        // The flag is negated before binding, so includeUnmonitored = false binds true and
        // includeUnmonitored = true binds false.
        bind.add(! includeUnmonitored);
        return loadByQuery("GetAllInstallations", bind);
    }

    public DbInstallations filterByProduct(ProductCode productCode) throws PssInternalException
    {
        // Loads the product record for the code and delegates to the object overload, so this
        // costs a lookup before the in-memory scan.
        DbProduct dbProduct = DbProduct.loadByCode(productCode, true);
        return filterByProduct(dbProduct);
    }

    public DbInstallations filterByProduct(DbProduct product) throws PssInternalException
    {
        DbInstallations filtered = new DbInstallations();
        for (DbInstallation installation : this)
        {
            // Matching depends on DbProduct.equals, and the current list is left unchanged because
            // matches are copied into a new list.
            if (installation.getProduct().equals(product))
            {
                filtered.add(installation);
            }
        }
        return filtered;
    }

    public DbInstallations filterByInstallationType(InstallationCode installationCode) throws PssInternalException
    {
        // Loads the installation type record for the code, then filters the current list in memory
        // by that record.
        DbInstallationType type = DbInstallationType.loadByCode(installationCode, true);
        return filterByInstallationType(type);
    }

    public DbInstallations filterByInstallationType(DbInstallationType type) throws PssInternalException
    {
        DbInstallations filtered = new DbInstallations();
        for (DbInstallation installation : this)
        {
            // Matching depends on DbInstallationType.equals, and an empty result is returned as an
            // empty list rather than null.
            if (installation.getType().equals(type))
            {
                filtered.add(installation);
            }
        }
        return filtered;
    }

    public static DbInstallations loadByServer(DbServer server, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        // The server is bound first and the negated monitoring flag second, in the order the
        // server query expects.
        bind.add(server);
        bind.add(! includeUnmonitored);

        return loadByQuery("GetInstallationsByServer", bind);
    }

    public static DbInstallations loadByProductGlobal(ProductCode productCode, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        bind.add(productCode);
        bind.add(! includeUnmonitored);

        return loadByQuery("GetInstallationsByProduct", bind);
    }

    public static DbInstallations loadByProxyAndProduct(DbProxy dbProxy, ProductCode productCode, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        // Binding order here is product, flag, proxy, while loadByProxy binds the flag before the
        // proxy, so each order must stay aligned with its own query's parameters.
        bind.add(productCode);
        bind.add(! includeUnmonitored);
        bind.add(dbProxy);

        return loadByQuery("GetInstallationsByProxyAndProduct", bind);
    }

    public static DbInstallations loadByProxy(DbProxy dbProxy, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        bind.add(! includeUnmonitored);
        bind.add(dbProxy);

        return loadByQuery("GetInstallationsByProxy", bind);
    }

    public static DbInstallations loadByTypeGlobal(InstallationCode installationCode, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        bind.add(installationCode);
        bind.add(! includeUnmonitored);

        return loadByQuery("GetInstallationsByType", bind);
    }

    public static DbInstallations loadByProxyAndType(DbProxy dbProxy, InstallationCode installationCode, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        bind.add(installationCode);
        bind.add(! includeUnmonitored);
        bind.add(dbProxy);

        return loadByQuery("GetInstallationsByProxyAndType", bind);
    }

    public static DbInstallations loadByProductAndTypeGlobal(ProductCode productCode, InstallationCode installationCode, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        // The installation code is bound before the product code, the reverse of the parameter
        // order in the method signature.
        bind.add(installationCode);
        bind.add(productCode);
        bind.add(! includeUnmonitored);

        return loadByQuery("GetInstallationsByProductAndType", bind);
    }

    public static DbInstallations loadByEnvironment(DbEnvironment dbEnvironment, boolean includeUnmonitored) throws PssInternalException
    {
        QuickBind bind = new QuickBind();
        bind.add(! includeUnmonitored);
        bind.add(dbEnvironment);

        return loadByQuery("GetInstallationsByEnvironment", bind);
    }

    /**
     * Converts the type record to its code and delegates, so the same query and binding order
     * apply as in the code-based overload.
     */
    public static DbInstallations loadByProxyAndType(DbProxy dbProxy, DbInstallationType installationType, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByProxyAndType(dbProxy, installationType.getInstallationCode(), includeUnmonitored);
    }

    public static DbInstallations loadByTypeGlobal(DbInstallationType installationType, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByTypeGlobal(installationType.getInstallationCode(), includeUnmonitored);
    }

    public static DbInstallations loadByProxyAndProduct(DbProxy dbProxy, DbProduct product, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByProxyAndProduct(dbProxy, product.getProductCode(), includeUnmonitored);
    }

    /**
     * Splits the component installation type into its product code and installation code, then
     * runs the product-and-type query.
     */
    public static DbInstallations loadByComponentInstallationTypeGlobal(ComponentInstallationType componentInstallationType, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByProductAndTypeGlobal(componentInstallationType.getProductCode(),
                                          componentInstallationType.getInstallationCode(),
                                          includeUnmonitored);
    }

    public static DbInstallations loadByProductAndTypeGlobal(DbProduct product, DbInstallationType installationType, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByProductAndTypeGlobal(product.getProductCode(), installationType.getInstallationCode(), includeUnmonitored);
    }

    public static DbInstallations loadByProductGlobal(DbProduct product, boolean includeUnmonitored) throws PssInternalException
    {
        return loadByProductGlobal(product.getProductCode(), includeUnmonitored);
    }

    /**
     * Collects each installation's server through addIfNotExists, in list order, and never queries
     * installations again.
     */
    public DbServers getServers() throws PssInternalException
    {
        DbServers dbServers = new DbServers();
        for (DbInstallation dbInstallation : this)
        {
            dbServers.addIfNotExists(dbInstallation.getServer());
        }
        return dbServers;
    }

    /**
     * Scans the list in order and returns the first installation whose id matches. For example,
     * with ids 3 and 7 loaded, asking for 7 returns the second element. Asking for 9 throws
     * DatabaseException when mandatory is true and returns null when it is false.
     */
    public DbInstallation getById(int installationId, boolean mandatory) throws PssInternalException
    {
        for (DbInstallation dbInstallation : this)
        {
            if (dbInstallation.getId() == installationId)
            {
                return dbInstallation;
            }
        }

        if (mandatory) throw new DatabaseException(null, "installation id " + installationId + " not found");

        return null;
    }
}
