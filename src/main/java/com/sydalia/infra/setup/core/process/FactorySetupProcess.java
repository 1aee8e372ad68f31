/*
 * Creates and initializes the SetupProcess named in a request. The XML entry point turns the
 * element into Parameters, stores the caller's process name under "setup-process", and delegates
 * to the Parameters entry point. That method looks the name up in the registered setup handlers,
 * lets an SDK process set its technology, and runs four remote-bypass checks before calling init
 * on the result. Each check can swap a local J2EE, web, OS or .NET tier process for its remote
 * counterpart when the target instance is remote. The instance is resolved from "instance-id", or
 * from an instance name plus a server found by name through a detected proxy.
 */
package com.sydalia.infra.setup.core.process;

import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNetRemote;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.components.entries.process.EntryProxyId;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.thin.core.server.ThinInstance;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOs;
import com.sydalia.insight.setup.components.processes.SetupProcessTierOsRemote;
import com.sydalia.insight.setup.components.processes.SetupProcessTierSdk;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2eeRemote;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.processes.SetupProcessTierWebRemote;

import org.jdom.Element;

public class FactorySetupProcess {

    // interface to external

    public SetupProcess produce (Element request, GuiApiProgress progressApi, String setupProcessName)
        throws PssInternalException
    {
        Parameters parameters = ParametersXml.produce (request, true);
        // Overwrites any "setup-process" value from the XML, so the name passed by the caller
        // wins.
        parameters.setParameter ("setup-process", setupProcessName);

        return produce (parameters, progressApi);
    }

    public SetupProcess produce (Parameters parameters, GuiApi guiApi)
        throws PssInternalException
    {
        // ask registry
        String processName = parameters.getParameterValue ("setup-process", true);
        boolean mandatory = true;
        // In GUI mode the lookup is not mandatory. A missing process then comes back as null and
        // is reported below as error 11150 with the name attached.
        if (GuiApi.isGuiMode (guiApi)) mandatory = false;
        SetupProcess process = RegisteredProducts.getInstance ().getSetupHandlers ().getSetupProcess (processName, mandatory);
        if (process == null)
        {
            InfraException e = new InfraException (11150, "invalid setup process");
            e.setParameter ("name", processName);
            throw e;
        }

        // set technology for sdk process
        if (process instanceof SetupProcessTierSdk)
        {
            SetupProcessTierSdk setupProcessAppTierSdk = (SetupProcessTierSdk) process;
            // The technology is derived from the name the caller asked for, not from the process
            // class.
            setupProcessAppTierSdk.setTechnologyByProcessName (processName);
        }

        // remote bypass
        process = handleRemoteBypass (process, parameters, new SetupProcessTierJ2eeRemote (), SetupProcessTierJ2ee.class);
        process = handleRemoteBypass (process, parameters, new SetupProcessTierWebRemote (), SetupProcessTierWeb.class);
        process = handleRemoteBypass (process, parameters, new SetupProcessTierOsRemote (), SetupProcessTierOs.class);
        process = handleRemoteBypass (process, parameters, new SetupProcessTierDotNetRemote (), SetupProcessTierDotNet.class);

        // initialize
        process.init (parameters, guiApi);

        // init has run only on the final object. A registry process replaced by a remote one is
        // dropped without being initialized.
        return process;
    }

    /**
     * Returns the alternate only when the process has the original type, an instance is resolved,
     * and that instance is remote. For example, a SetupProcessTierWeb whose "instance-id" points
     * to a remote instance is replaced by a new SetupProcessTierWebRemote; in every other case the
     * process passed in is returned.
     */
    private SetupProcess handleRemoteBypass (SetupProcess process,
                                             Parameters parameters,
                                             SetupProcessTierRemote alternateProcess,
                                             Class<? extends SetupProcessTier> originalProcess)
            throws PssInternalException
    {
        // check for correct instance type
        if (!originalProcess.isInstance (process)) return process;

        // no instance
        DbInstance dbInstance = getRemoteInstance (parameters, alternateProcess.getInstanceTechnology ());
        // The technology from the alternate process is used only for the name-based lookup. A null
        // instance from either lookup path keeps the local process.
        if (dbInstance == null) return process;

        // not remote
        if (!ThinInstance.isRemote (dbInstance)) return process;

        // alternate process
        return alternateProcess;
    }

    private DbInstance getRemoteInstance (Parameters parameters, TechnologyCode technologyCode)
            throws PssInternalException
    {
        // look for instance id
        Integer instanceId = parameters.getParameterValueAsInteger ("instance-id", false);
        // "instance-id" takes precedence; when it is present, the instance name and server
        // parameters are ignored.
        if (instanceId != null)
        {
            return DbInstance.loadById (instanceId, false);
        }

        // look for instance name and server
        String instanceName = parameters.getParameterValue ("instance-name", false);
        if (instanceName == null) return null;
        // The name path needs both an instance name and a resolvable server; without either, no
        // remote check is made.
        DbServer dbServer = getRemoteServer (parameters);
        if (dbServer == null) return null;
        return DbInstance.loadByServerTechnologyAndName (dbServer, technologyCode, instanceName, true, false);
    }

    private DbServer getRemoteServer (Parameters parameters)
            throws PssInternalException
    {
        // get server name from parameters
        String serverName = parameters.getParameterValue ("instance-server-machine-name", false);
        // The instance server name is preferred, and the collector server name is used only as a
        // fallback.
        if (serverName == null) serverName = parameters.getParameterValue ("collector-server-machine-name", false);
        if (serverName == null) return null;

        // detect proxy
        DbProxy dbProxy = EntryProxyId.detectProxy (parameters, false);
        // Without a detected proxy the server cannot be loaded, so the local process is kept.
        if (dbProxy == null) return null;

        // load server
        return DbServer.loadByProxyAndName (dbProxy, serverName, true, true);
    }

    // trace support

    public String getProcessName (SetupProcess process)
        throws PssInternalException
    {
        // Reverse lookup of the registered name for a process instance, used for tracing.
        return RegisteredProducts.getInstance ().getSetupHandlers ().getSetupProcessName (process);
    }
}
