package com.sydalia.infra.upgrade.v96xToV963;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.cli.drivers.general.DriverCleanInfraDb;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.infra.db.DbRolesPermissions;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.entities.EntityInstallation;
import com.sydalia.infra.setup.core.process.SetupProcessDummy;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.UpdateConsts;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.dbms.install.SchemaInstaller;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.PermissionResourceContext;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;

public class SchemaUpgrade
{
    /**
     * Proxy whose servers are stamped with the new version and whose installed main type decides
     * whether the main-only steps run.
     */
    private DbProxy m_proxy;
    /**
     * When false, getSchemaScriptStdin clears the main-thread flag before it reads local proxy
     * data.
     */
    private boolean m_isMain;

    public SchemaUpgrade(DbProxy proxy, boolean isMain)
    {
        m_proxy  = proxy;
        m_isMain = isMain;
    }

    /**
     * Steps run in a fixed order; an exception from the schema script stops the method before any
     * server, role or type data is changed.
     */
    public void doWork() throws PssInternalException
    {
        runSchemaUpgradeScript();

        upgradeUnmonitoredServers();

        // A proxy without the main infrastructure installation stops here, after only the schema
        // and unmonitored-server steps.
        if (!RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(m_proxy))
            return;

        DriverCleanInfraDb.clean();
        updateRolesPerProxy();
        handleThinUpgrade();
    }

    /**
     * Non-SQL Server environments give false at once; otherwise the proxy's pw-dbms-connections
     * service is asked for USE_PARTITIONS, and standard edition is reported when partitions are
     * off, e.g. a reply of false for USE_PARTITIONS returns true.
     */
    public static boolean isSqlServerStandard(DbProxy proxy) throws PssInternalException, CommunicationException
    {
        if (!new ProxyConfiguration(proxy).isSqlServerEnvironment())
            return false;

        UpgradeScriptV963.log("checking node " + proxy.getAlias() + " for sql standard");
        ClientRequestor requestor = new ClientRequestor("pw-dbms-connections", "/proxy/" + proxy.getId());

        // The request is a dummy element with an id attribute and one parameter child naming the
        // value asked for.
        Element data = new Element("dummy");
        data.setAttribute("id", "dummy");
        data.addContent(new Element("parameter").setText("USE_PARTITIONS"));
        ClientData clientData = new ClientData(new Document(data));
        clientData = requestor.sendAndReceive(clientData);

        Element result = clientData.getReturnedXml().getRootElement();
        boolean usingPartitions = XmlUtility.getChildTextMandatoryAsBoolean(result, "USE_PARTITIONS");

        return !usingPartitions;
    }

    /**
     * Installation types are added before the product types that refer to their codes. A server is
     * visited once per J2EE remote installation it holds, and repeat visits add nothing because
     * addRemoteToSsl skips types already installed.
     */
    private void handleThinUpgrade() throws PssInternalException
    {
        addInstallationType(RegisteredProductWeb.INSTALLATION_REMOTE, RegisteredProductWeb.TECHNOLOGY_WEB);
        addInstallationType(RegisteredProductDotNet.INSTALLATION_REMOTE, RegisteredProductDotNet.TECHNOLOGY_DOTNET);
        addInstallationType(RegisteredProductInsight.INSTALLATION_REMOTE, RegisteredProductInsight.TECHNOLOGY_OS);
        addProductType(RegisteredProductWeb.PRODUCT_CODE, RegisteredProductWeb.INSTALLATION_REMOTE);
        addProductType(RegisteredProductDotNet.PRODUCT_CODE, RegisteredProductDotNet.INSTALLATION_REMOTE);
        addProductType(RegisteredProductInsight.PRODUCT_CODE, RegisteredProductInsight.INSTALLATION_REMOTE);
        for (DbInstallation installation : DbInstallations.loadByTypeGlobal(RegisteredProductJ2ee.INSTALLATION_REMOTE, true))
        {
            addRemoteToSsl(installation.getServer(), RegisteredProductInsight.TYPE_REMOTE);
            addRemoteToSsl(installation.getServer(), RegisteredProductWeb.TYPE_REMOTE);
            addRemoteToSsl(installation.getServer(), RegisteredProductDotNet.TYPE_REMOTE);
        }
        updateJ2eeRemoteVendor();
    }

    /**
     * Returns early when the product and installation pairing already exists, so a rerun adds no
     * duplicate rows; new pairings use a JRE and no IVP.
     */
    private void addProductType(ProductCode productCode, InstallationCode installationCode) throws PssInternalException
    {
        DbProductInstallationType type = DbProductInstallationType.loadByProductAndType(productCode, installationCode, false);
        if (type != null)
            return;

        type = new DbProductInstallationType(productCode, installationCode, true);
        type.setUseIvp(false);
        type.setUseJre(true);
        type.add();
    }

    /**
     * Returns early for an existing code, so a rerun adds nothing; a new type is not an agent, not
     * per instance, and is bound to the given technology.
     */
    private void addInstallationType(InstallationCode installationCode, TechnologyCode technologyCode) throws PssInternalException
    {
        DbInstallationType type = DbInstallationType.loadByCode(installationCode, false);
        if (type != null)
            return;

        UpgradeScriptV963.log("add remote installation type " + installationCode.toString());
        type = new DbInstallationType(installationCode, true);
        type.setIsAgent(false);
        type.setPerInstance(false);
        type.setTechnology(technologyCode);
        type.add();
    }

    /**
     * Any installer exception is held instead of thrown, so the main-thread flag is restored and
     * the output logged first. Script.parseResult reads the output only when the installer did not
     * throw.
     */
    private void runSchemaUpgradeScript() throws PssInternalException
    {
        // capture the print stream in order to log the result at the end

        InputStream in = new EnhancedString(getSchemaScriptStdin()).getInputStream();
        // The installer writes into this in-memory buffer through a UTF-8 print stream, and the
        // whole text is read back once the installer returns.
        DynamicBufferOutputStream out = new DynamicBufferOutputStream();
        PrintStream print = new EnhancedOutputStream(out).getUtf8PrintStream();
        InfraException error = null;
        // The installer runs with the main-thread flag off; the finally block sets it to true even
        // if it was false before this method.
        MainThread.setMainThread(false);
        try
        {
            new SchemaInstaller(in, print).upgradeSchema();
        }
        catch (Exception e)
        {
            error = new InfraException(e, "schema script failed");
        }
        finally
        {
            MainThread.setMainThread(true);
        }
        // Closing flushes the print stream, so the buffer holds all of the output before it is
        // read.
        print.close();

        String stdout = out.getResultString();
        UpgradeScriptV963.log("output from schema:\n" + stdout);

        // The held error is thrown only after the log call, so the failing run's output is kept in
        // the upgrade log.
        if (error != null)
            throw error;

        Script.parseResult(stdout);
    }

    /**
     * Builds installer input for schema code IN from the local proxy id given by PmdbManager, not
     * from m_proxy. It uses a dummy setup process carrying detected-proxy-id and an old DDML
     * folder named BEFORE_ followed by the bare version. The script form is returned, and the
     * separate log form is what gets written to the log.
     */
    private String getSchemaScriptStdin() throws PssInternalException
    {
        // Only a non-main run clears the flag here; runSchemaUpgradeScript clears it again either
        // way before it runs the installer.
        if (!m_isMain)
            MainThread.setMainThread(false);

        int proxyId = PmdbManager.getLocalProxyId();
        DbProxy proxy = new DbProxy(proxyId, false);
        SetupProcessDummy process = new SetupProcessDummy(null);
        process.getParameters().setParameter("detected-proxy-id", proxyId);
        DbmsParameters parameters = new DbmsParameters(proxy);
        String schemaCode = "IN";
        String oldDdmlsFolder = "BEFORE_" + UpdateConsts.VERSION_BARE;
        String newDdmlsFolder = "";
        ScriptInput input = SchemaInstallScript.getScriptInput(process, parameters, schemaCode, oldDdmlsFolder, newDdmlsFolder);
        String result = input.getInputForScript();
        UpgradeScriptV963.log("stdin for script is:\n" + input.getInputForLog());

        return result;
    }

    /**
     * Adds an installation of the type to the server unless isInstalled already reports one, so
     * calling it twice has no further effect.
     */
    private void addRemoteToSsl(DbServer server, ComponentInstallationType type) throws PssInternalException
    {
        if (type.isInstalled(server, true))
            return;

        new EntityInstallation(server, type).add();
    }

    /**
     * Checks J2EE instances on all proxies; only a vendor exactly equal to J2eeRemote is changed
     * to Remote and saved, and all others are left as they are.
     */
    private void updateJ2eeRemoteVendor() throws PssInternalException
    {
        for (DbInstance instance : DbInstances.loadByTechnologyOnAllProxies(RegisteredProductJ2ee.TECHNOLOGY_J2EE, true))
        {
            if (!instance.getVendor().equals("J2eeRemote"))
                continue;
            instance.setVendor("Remote");
            instance.update();
        }
    }

    /**
     * The proxy list is loaded once and shared by every permission check.
     */
    private void updateRolesPerProxy() throws PssInternalException
    {
        UpgradeScriptV963.log("updating roles per proxy");
        DbProxies allProxies = DbProxies.loadAll(false);
        for (DbRolePermission dbRolePermission : DbRolesPermissions.loadAll())
            updateRolesPerProxy(allProxies, dbRolePermission);
    }

    /**
     * A permission is kept unchanged when its proxy context is * or matches an existing proxy id.
     * Otherwise a copy with the corrected context is added, and the original is always deleted, so
     * a null correction just drops it. Example: context proxy 7, proxies 1 and 2, environment prod
     * on proxy 2: a copy with proxy 2 is added and the proxy 7 row deleted.
     */
    private void updateRolesPerProxy(DbProxies allProxies, DbRolePermission rolePermission) throws PssInternalException
    {
        PermissionResourceContext context = new PermissionResourceContext(rolePermission.getContextString());
        if (context.getProxyContext().equals("*"))
            return;

        int proxyId = Integer.parseInt(context.getProxyContext());
        for (DbProxy proxy : allProxies)
        {
            if (proxy.getId() == proxyId)
                return;
        }

        String proxyContext = getCorrectProxyContext(context, allProxies);
        if (proxyContext != null)
        {
            context.setProxyContext(proxyContext);
            DbRolePermission newRolePermission = new DbRolePermission(rolePermission.getRole(), rolePermission.getPermissionType(), rolePermission.getPermissionOperation(), context.getKey(), true);
            newRolePermission.add();
        }

        rolePermission.delete();
    }

    /**
     * The first case that applies wins: a single proxy, then a set technology context, then
     * environment name, app tier id and instance id, each resolved to its owner's proxy id.
     * Example: two proxies, technology and environment *, app tier 12 on proxy 3, gives 3. A
     * missing environment, tier or instance gives null.
     */
    private String getCorrectProxyContext(PermissionResourceContext context, DbProxies allProxies) throws PssInternalException
    {
        // With only one proxy, every orphaned permission moves to it, whatever its other contexts
        // are.
        if (allProxies.size() == 1)
            return Integer.toString(allProxies.getFirst().getId());

        // A set technology context is widened to all proxies rather than tied to one.
        if (!context.getTechnologyCodeContext().equals("*"))
            return "*";

        if (!context.getEnvironmentNameContext().equals("*"))
        {
            DbEnvironment environment = DbEnvironment.loadByName(context.getEnvironmentNameContext(), false);
            if (environment == null)
                return null;
            return Integer.toString(environment.getProxy().getId());
        }

        if (!context.getApptierContextValue().equals("*"))
        {
            int tierId = Integer.parseInt(context.getApptierContextValue());
            DbAppTier tier = DbAppTier.loadById(tierId, false);
            if (tier == null)
                return null;
            return Integer.toString(tier.getProxy().getId());
        }

        if (!context.getInstanceIdContext().equals("*"))
        {
            int instanceId = Integer.parseInt(context.getInstanceIdContext());
            DbInstance instance = DbInstance .loadById(instanceId, false);
            if (instance == null)
                return null;
            return Integer.toString(instance.getProxy().getId());
        }

        // When every narrowing context is *, the permission applies to all proxies.
        return "*";
    }

    private void upgradeUnmonitoredServers() throws PssInternalException
    {
        UpgradeScriptV963.log("updating unmonitored servers");
        // Monitored servers are skipped; only unmonitored ones have their installations stamped.
        for (DbServer dbServer : DbServers.loadByProxy(m_proxy, true, true))
        {
            if (dbServer.getMonitored())
                continue;
            upgradeUnmonitoredServer(dbServer);
        }
    }

    private void upgradeUnmonitoredServer(DbServer dbServer) throws PssInternalException
    {
        for (DbInstallation dbInstallation : dbServer.getInstallations(true))
        {
            dbInstallation.setVersion("9.6.3.000");
            dbInstallation.update();
        }
    }

}
