/*
 * Writes, reads and removes the registry and database entries for one web-server instance during
 * setup. registryAdd creates the server, instance and cluster registry directories and seeds the
 * server and cluster ones from default files. It then calls copy with save true, applies detected
 * generic values and instrumentation settings, saves a cluster template and syncs the instance and
 * cluster paths to the proxy. registryLoad runs the same copy with save false, followed by the
 * instrumentation step. Each copy first rebuilds every RegistryParameter field from the current
 * parameters. Removal deletes the instance path, and also the cluster path when this is the
 * cluster's last instance.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.cluster.core.ClusterTemplateRegistry;
import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.installers.predefined.InstallerInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.recommend.RecommendIisDotNetByWeb;
import com.sydalia.infra.setup.core.recommend.RecommendJ2eeByWeb;
import com.sydalia.infra.setup.core.registry.RegistryDefaultFile;
import com.sydalia.infra.setup.core.registry.RegistryParameter;
import com.sydalia.infra.setup.core.registry.RegistryParameterBoolean;
import com.sydalia.infra.setup.core.registry.RegistryParameterComplex;
import com.sydalia.infra.setup.core.registry.RegistryParameterEncrypted;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.entries.apptier.EntryWebApplicationVersion;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebApplicationTypeEnum;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

public class InstallerInstanceWeb extends InstallerInstance {

    /**
     * Suffixes appended to the cluster path returned by WebRegistry.getPathGeneral when the
     * registry parameters are built.
     */
    public static final String WEB_TYPE = "general/web-server-type";
    public static final String WEB_APPLICATION = "general/application";
    public static final String EXTENDED_INFORMATION = "client-side/collect-extended-data";
    /**
     * Key under the cluster path's client-side folder that copyInstrumentationSettings writes.
     */
    private static final String CLIENT_SIDE_INDICATION = "ww-dynamic";

    /**
     * The fields below stay null until initRegistryParameters runs, which copy does first; any
     * method that reads them must run after copy.
     */
    private RegistryParameter m_instanceName;

    private RegistryParameter m_webServerType;
    private RegistryParameter m_webServerVersion;
    private RegistryParameter m_realName;
    /**
     * Bound to the same registry key as m_realName but fed from the instance-name parameter; copy
     * picks one of the two by web server type.
     */
    private RegistryParameter m_realNameFromInstanceName;
    private RegistryParameter m_iisInstanceNumber;
    private RegistryParameter m_webApplicationType;
    private RegistryParameter m_webApplicationVersion;
    private RegistryParameter m_apacheConfigurationFile;
    private RegistryParameter m_configurationFile;
    private RegistryParameter m_webServerBits;
    private RegistryParameter m_webSiteName;

    // SSL
    private RegistryParameterBoolean m_useSsl;
    private RegistryParameter m_cipherList;
    private RegistryParameterBoolean m_useClientCertificate;
    private RegistryParameter m_clientCertificatePath;
    private RegistryParameterEncrypted m_clientCertificatePassword;
    private RegistryParameter m_clientCertificateKeyPath;

    // User authentication
    private RegistryParameterBoolean m_useUserAuthentication;
    private RegistryParameter m_user;
    private RegistryParameterEncrypted m_password;
    private RegistryParameter m_domain;
    private RegistryParameter m_method;

    /**
     * Covers the whole network subtree of the instance path rather than a single key.
     */
    private RegistryParameterComplex m_ports;

    private RegistryParameter m_collectExtendedData;

    /**
     * No registry parameters are built here; copy builds them on each call from the parameters
     * current at that time.
     */
    public InstallerInstanceWeb(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    /**
     * Rebuilt on every copy, so a change to the parameters that drive WebRegistry paths between
     * calls is picked up.
     */
    private void initRegistryParameters() throws PssInternalException {
        initInstanceParameters();
        initClusterParameters();
    }

    private void initClusterParameters() throws PssInternalException {
        String path = new WebRegistry(getParameters()).getPathGeneral(true);

        // The first argument is the setup parameter name; copy tests some of these same names,
        // such as web-server-uses-authentication, to decide which groups to copy.
        m_webServerType = new RegistryParameter("web-type", path + WEB_TYPE);
        m_webServerVersion = new RegistryParameter("web-server-version", path + "general/web-server-version");
        m_webApplicationType = new RegistryParameter("web-application-used", path + WEB_APPLICATION);
        m_webApplicationVersion = new RegistryParameter("web-application-used-version", path + "general/application-version");
        m_apacheConfigurationFile = new RegistryParameter("web-apache-configuration-file", path + "general/apache-conf-file");
        m_configurationFile = new RegistryParameter("web-configuration-file", path + "general/configuration-file");
        m_webServerBits = new RegistryParameter("web-server-bits", path + "general/web-server-bits");
        m_webSiteName = new RegistryParameter("web-site-name", path + "/general/connection-params/site-name");

        // SSL
            // Special configuration
        m_useSsl = new RegistryParameterBoolean("web-use-special-ssl-configuration", path + "general/connection-params/ssl/use-ssl");
        m_cipherList = new RegistryParameter("web-special-ssl-ciphers", path + "general/connection-params/ssl/cipher-list");
            // Client certificate
        m_useClientCertificate = new RegistryParameterBoolean("web-ssl-use-client-certification", path + "general/connection-params/ssl/use-client-certificate");
        m_clientCertificatePath = new RegistryParameter("web-ssl-client-certification-path", path + "general/connection-params/ssl/client-certificate/path");
        m_clientCertificatePassword = new RegistryParameterEncrypted("web-ssl-client-certification-encrypted-password", path + "general/connection-params/ssl/client-certificate/password", false);
        m_clientCertificateKeyPath = new RegistryParameter("web-ssl-client-certification-key-path", path + "general/connection-params/ssl/client-certificate/key-path");
            // User authentication
        m_useUserAuthentication = new RegistryParameterBoolean("web-server-uses-authentication", path + "general/connection-params/user-authentication/use-user-authentication");
        m_user = new RegistryParameter("web-server-i3-user-name", path + "general/connection-params/user-authentication/user");
        m_password = new RegistryParameterEncrypted("web-server-i3-encrypted-password", path + "general/connection-params/user-authentication/password", false);
        m_domain = new RegistryParameter("web-server-domain", path + "general/connection-params/user-authentication/domain");
        m_method = new RegistryParameter("web-server-method", path + "general/connection-params/user-authentication/method");

        // Copied only by copyInstrumentationSettings, never by copy itself.
        m_collectExtendedData = new RegistryParameter("web-detected-collect-extended-information", path + EXTENDED_INFORMATION);
    }

    private void initInstanceParameters() throws PssInternalException {
        // Parameters built here go under the instance path; those in initClusterParameters go
        // under the cluster path.
        String path = new WebRegistry(getParameters()).getPathInstance(true);

        m_instanceName = new RegistryParameter( "instance-name", path + "general/instance-name");
        m_ports = new RegistryParameterComplex( "web-ports", path + "network");

        // Two parameters share the key general/real-name: for IIS copy uses m_realName, fed from
        // web-real-name; for other types it uses this one, fed from instance-name.
        m_realNameFromInstanceName = new RegistryParameter("instance-name", path + "general/real-name");
        m_realName = new RegistryParameter("web-real-name", path + "general/real-name");
        m_iisInstanceNumber = new RegistryParameter("web-iis-instance-number", path + "general/iis-instance-number");
    }

    @Override
    protected void registryAdd() throws PssInternalException {
        // Also runs for edit, because registryEdit delegates here.
        DbProxy proxy = getSetupProcess().getProxy();

        // Server registry
        String path = getServerRegistryPath(getParameters());
        RegistryWrapper.createDir(path, getSetupProcess());
        // The server path is seeded from the default file but receives no other values in this
        // method.
        new RegistryDefaultFile("/ww/server-properties.xml").setToRegistry(path, proxy);

        // Instance registry
        WebRegistry webRegistry = new WebRegistry(getParameters());
        // The instance directory gets no default file; copy fills its keys.
        String instancePath = webRegistry.getPathInstance(true);
        RegistryWrapper.createDir(instancePath, getSetupProcess());

        // Cluster registry
        String agentPath = webRegistry.getPathGeneral(true);
        RegistryWrapper.createDir(agentPath, getSetupProcess());
        // The cluster defaults are written before copy runs.
        new RegistryDefaultFile("/ww/instance-properties.xml").setToRegistry(agentPath, proxy);
        // No password loader is passed when saving; only registryLoad supplies one.
        copy(true, null);
        // Does nothing outside INSTALL mode, so an edit through this method skips the detected
        // generic values.
        handleGeneric();
        // isInstall is true here even during an edit, since edit reaches this code through
        // registryAdd.
        copyInstrumentationSettings(agentPath, true);
        // Cleared to false on every add and edit.
        RegistryWrapper.setValue(agentPath + "/general/modify-inst", false, getSetupProcess());
        String clusterName = getParameters().getParameterValue("cluster-name", true);
        // Saves the cluster template under the web technology for the cluster named by the
        // cluster-name parameter.
        new ClusterTemplateRegistry(RegisteredProductWeb.TECHNOLOGY_WEB, clusterName, proxy).save(getParameters());
        
        // Both syncs run after all writes; the server path is not synced here.
        QuickRegistryFileSync.syncFileToProxyByPath(instancePath, proxy.getId(), false);
        QuickRegistryFileSync.syncFileToProxyByPath(agentPath, proxy.getId(), false);        
    }

    /**
     * Relies on copy having run first, because m_collectExtendedData is built there; both callers
     * call copy before this. The cast fails unless the process is a SetupProcessTierWeb.
     */
    private void copyInstrumentationSettings(String agentPath, boolean isInstall) throws PssInternalException {
        SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess();
        Parameters parameters = setupProcess.getParameters();
        String settingsPath = agentPath;
        settingsPath += "/client-side";

        if(parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true)) {
            if(isInstall) {
                // Only reached when the flag tested above is true, so the value written is that
                // flag's own value.
                RegistryWrapper.setValue( settingsPath + "/" + InstallerInstanceWeb.CLIENT_SIDE_INDICATION,
                                            parameters.getParameterValue("install-dynamic-instrumentation", true),
                                            setupProcess);
            }

            // On install this runs with save true; on load it runs with save false.
            m_collectExtendedData.copy(getSetupProcess(), isInstall);
        } else {// if the detection option was not checked, reset to false
            // Written even during a load, so loading with instrumentation off still sets the
            // registry key to false.
            RegistryWrapper.setValue(settingsPath + "/" + InstallerInstanceWeb.CLIENT_SIDE_INDICATION,
                                        false,
                                        setupProcess);
            
            // On load the collect-extended-data parameter is forced to false to match; on install
            // it is left as it is.
            if(!isInstall) {
                parameters.setParameter("web-detected-collect-extended-information", false);
            }
        }
    }

    /**
     * The instance path is always deleted; the shared cluster path only goes when no other
     * instance remains. The server path is left in place.
     */
    @Override
    protected void registryRemove() throws PssInternalException {
        WebRegistry webRegistry = new WebRegistry(getParameters());
        RegistryWrapper.delete(webRegistry.getPathInstance(false), getSetupProcess());

        // The isLastInstance check runs after the instance path has been deleted.
        if (new SetupProcessTierWithCluster(getSetupProcess()).isLastInstance()) {
            RegistryWrapper.delete(webRegistry.getPathGeneral(false), getSetupProcess());
        }
    }

    @Override
    protected void registryEdit() throws PssInternalException {
        // Edit recreates the directories, reapplies the defaults and copies the current parameters
        // over them, exactly as install does.
        registryAdd();
    }

    /**
     * copy must come first, because it builds m_collectExtendedData, which
     * copyInstrumentationSettings uses.
     */
    public void registryLoad(LoadPasswords loadPasswords) throws PssInternalException {
        copy(false, loadPasswords);
        
        String agentPath = new WebRegistry(getParameters()).getPathGeneral(true);
        copyInstrumentationSettings(agentPath, false);
    }

    private void handleGeneric() throws PssInternalException {
        if (!getSetupProcess().getMode().equals(FactorySetupMode.INSTALL)) {
            return;
        }

        DbProxy proxy = getSetupProcess().getProxy();
        // Each sub-parameter carries an absolute registry path and a value; an empty list writes
        // nothing.
        ComplexParameter parameter = (ComplexParameter) getParameters().getParameter("web-detected-generic", true);

        for (ComplexSubParameter sub : parameter.getSubParameters()) {
            String path = sub.getAttributeValue("path", true);
            String value = sub.getAttributeValue("value", true);

            // Written straight to the proxy, outside the RegistryParameter fields.
            QuickRegistry.setValue(path, value, proxy);
        }
    }

    /**
     * The order matters on load: each flag is copied before it is tested, so a group is read only
     * when its flag is set.
     */
    private void copy(boolean save, LoadPasswords loadPasswords) throws PssInternalException {
        // Cluster parameters
        initRegistryParameters();
        m_webServerType.copy(getSetupProcess(), save);
        m_webSiteName.copy(getSetupProcess(), save);
        m_useUserAuthentication.copy(getSetupProcess(), save);
        m_useClientCertificate.copy(getSetupProcess(), save);
        m_useSsl.copy(getSetupProcess(), save);

        // Cluster complex parameters
        Parameters parameters = getSetupProcess().getParameters();

        // The four authentication values are copied only when this flag is true.
        if(parameters.getParameterValueAsBoolean("web-server-uses-authentication", true)) {
            m_user.copy(getSetupProcess(), save);
            m_password.copy(getSetupProcess(), save, loadPasswords);
            m_domain.copy(getSetupProcess(), save);
            m_method.copy(getSetupProcess(), save);
        }

        // SSL special settings
        if(parameters.getParameterValueAsBoolean("web-use-special-ssl-configuration", true)) {
            m_cipherList.copy(getSetupProcess(), save);

            // Client certificate settings
            if(parameters.getParameterValueAsBoolean("web-ssl-use-client-certification", true)) {
                m_clientCertificatePath.copy(getSetupProcess(), save);
                m_clientCertificatePassword.copy(getSetupProcess(), save, loadPasswords);
                m_clientCertificateKeyPath.copy(getSetupProcess(), save);
            }
        }

        WebServerTypeCode webType = WebServerTypeCode.produce(getParameters());

        // An empty-configuration type copies only the real name taken from the instance name, plus
        // the instance parameters at the end.
        if (webType.isEmptyConfiguration()) {
            m_realNameFromInstanceName.copy(getSetupProcess(), save);
        } else {
            m_webServerVersion.copy(getSetupProcess(), save);
            m_webApplicationType.copy(getSetupProcess(), save);

            if(EntryWebApplicationVersion.isEnabled(getSetupProcess().getParameters())) {
                m_webApplicationVersion.copy(getSetupProcess(), save);
            } else {
                // When the version entry is disabled, the key is cleared and written to the
                // registry even when save is false.
                m_webApplicationVersion.setValue("");
                m_webApplicationVersion.setToRegistry(getSetupProcess().getProxy());
            }

            // Bitness is kept only for Apache and iPlanet.
            if (WebServerTypeCode.APACHE.equals(webType) || WebServerTypeCode.IPLANET.equals(webType)) {
                m_webServerBits.copy(getSetupProcess(), save);
            }

            // IIS keeps its own real name and instance number; every other type uses the instance
            // name as the real name and keeps a configuration file path.
            if (WebServerTypeCode.IIS.equals(webType)) {
                m_realName.copy(getSetupProcess(), save);
                m_iisInstanceNumber.copy(getSetupProcess(), save);
            } else {
                m_realNameFromInstanceName.copy(getSetupProcess(), save);
                m_configurationFile.copy(getSetupProcess(), save);
            }

            // Oracle AS also takes the non-IIS branch above, so it gets both configuration file
            // keys.
            if (WebServerTypeCode.ORACLE_AS.equals(webType)) {
                m_apacheConfigurationFile.copy(getSetupProcess(), save);
            }
        }

        // Instance parameters
        m_instanceName.copy(getSetupProcess(), save);
        m_ports.copy(getSetupProcess(), save);
    }

    private static String getServerRegistryPath(Parameters parameters) throws PssInternalException {
        String machineName = parameters.getParameterValue("collector-server-machine-name", true);
        return "/registry/instances/www/" + machineName + "/settings/";
    }

    @Override
    protected String getApplicationCode() throws PssInternalException {
        // Falls back to the WEB code for any web type and application not matched below.
        String applicationCode = ApplicationCode.WEB.getCode();

        String webType = getSetupProcess().getParameters().getParameterValue("web-type", true);
        // The SAP J2EE server type takes precedence over the application setting, which is then
        // not read.
        if (WebServerTypeCode.SAP_WAS_J2EE.equals(webType)) {
            applicationCode = ApplicationCode.SAP.getCode();
        } else {
            String application = getSetupProcess().getParameters().getParameterValue("web-application-used", true);
            if (WebApplicationTypeEnum.PEOPLESOFT.equals(application)) {
                applicationCode = ApplicationCode.PST.getCode();
            } else if (WebApplicationTypeEnum.SIEBEL.equals(application)) {
                applicationCode = ApplicationCode.SBL.getCode();
            } else if (WebApplicationTypeEnum.OA.equals(application)) {
                applicationCode = ApplicationCode.OAP.getCode();
            }
        }

        return applicationCode;
    }

    @Override
    protected String getInstanceVendor() throws PssInternalException {
        // The vendor is the raw web-type parameter value.
        return getSetupProcess().getParameters().getParameterValue("web-type", true);
    }

    @Override
    protected EntityInstance getEntityInstance() throws PssInternalException {
        EntityInstance entity = super.getEntityInstance();

        // Only an install creates and attaches a cluster record; other modes keep the entity from
        // the base class unchanged.
        if (getSetupProcess().getMode().equals(FactorySetupMode.INSTALL)) {
            SetupProcessTierWithCluster setupProcess = new SetupProcessTierWithCluster(getSetupProcess());
            DbCluster cluster = setupProcess.dbAddCluster();
            entity.setCluster(cluster);
        }

        return entity;
    }

    @Override
    protected void dbRemove() throws PssInternalException {
        // The cluster record is removed before the base class removes the instance.
        new SetupProcessTierWithCluster(getSetupProcess()).dbRemoveCluster();
        super.dbRemove();
    }

    @Override
    protected DbInstance dbAdd() throws PssInternalException {
        // The recommendations run only after the base class has added the instance, and the
        // instance is returned unchanged.
        DbInstance instance = super.dbAdd();
        new RecommendIisDotNetByWeb(getSetupProcess()).add();
        new RecommendJ2eeByWeb(getSetupProcess()).add();
        return instance;
    }
    
}
