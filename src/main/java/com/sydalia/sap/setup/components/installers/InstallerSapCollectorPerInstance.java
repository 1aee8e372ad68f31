/*
 * Per-instance collector installer that runs scripts on the focal server for the instance held by
 * the SetupProcessTierSap process. Install and edit share one helper: it syncs the proxy, then
 * runs sp-sap-update-cache with the instance's registry path, an install mode and its allocated
 * instance id. Uninstall runs sp-spsid-uninstall with only the instance id. The installer uses
 * COMMIT_INSTALL_COLLECTOR priority and reports 5 for every time estimate.
 */
package com.sydalia.sap.setup.components.installers;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.processes.SetupProcessTierSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;

public class InstallerSapCollectorPerInstance extends InstallerComponent 
{
    @Override
    protected void doInstall() throws PssInternalException 
    {
        // Install passes INSTALL and edit passes REINSTALL as install-mode; nothing else differs
        // between them.
        runUpdateCacheScript("INSTALL");
    }
    
    @Override
    protected void doEdit() throws PssInternalException 
    {
        runUpdateCacheScript("REINSTALL");
    }

    private void runUpdateCacheScript(String operation) throws PssInternalException 
    {
        // The proxy is synced before the focal server lookup and the script run; doUninstall does
        // no such sync before its script.
        SyncProxy.syncToProxyStandard(this.getSetupProcess().getProxy().getId());
        SetupProcessTierSap processAppTier = (SetupProcessTierSap)this.getSetupProcess();
        
        DbServer focalServer = RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
        
        ScriptInput scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);
        // Repeats the layout of InstallerInstanceSap.getInstanceRegistryPath, so it points at the
        // entry that installer writes, such as /registry/instances/sap/srv1/A1; both must change
        // together.
        scriptInput.addLine("registry-path","/registry/instances/sap/" + processAppTier.getInstanceServerName() + "/" + processAppTier.getInstanceName());
        scriptInput.addLine("install-mode",operation);
        scriptInput.addLine("instance-id",processAppTier.getAllocatedInstanceId(true));
        
        ScriptInstallation scriptInstallation = new ScriptInstallation(this.getSetupProcess(), "sp-sap-update-cache", scriptInput, focalServer);
        scriptInstallation.setOldStdoutFormat(true, false);		
        scriptInstallation.invoke();		
    }
    
    @Override
    protected void doUninstall() throws PssInternalException 
    {
        SetupProcessTierSap processAppTier = (SetupProcessTierSap)this.getSetupProcess();
        
        DbServer focalServer = RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(getSetupProcess().getProxy());
        
        ScriptInput scriptInput = new ScriptInput();
        scriptInput.setAutoInput(false);
        // The uninstall script takes the id under the key instance_id, with an underscore, while
        // the update-cache script takes it as instance-id.
        scriptInput.addLine("instance_id",processAppTier.getAllocatedInstanceId(true));
        
        ScriptInstallation scriptInstallation = new ScriptInstallation(this.getSetupProcess(), "sp-spsid-uninstall", scriptInput, focalServer);
        scriptInstallation.setOldStdoutFormat(true, false);       
        scriptInstallation.invoke();
    }   

    public InstallerSapCollectorPerInstance(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException 
    {
        super(setupProcess, componentInstallation);
    }
    
    @Override
    protected int getTimeEstimationInstall() throws PssInternalException 
    {
        return 5;
    }

    @Override
    protected int getTimeEstimationUninstall() throws PssInternalException 
    {
        return 5;
    }

    @Override
    protected int getTimeEstimationEdit() throws PssInternalException 
    {
        return 5;
    }

    @Override
    protected InstallerPriority getPriority() throws PssInternalException 
    {
        return InstallerPriority.COMMIT_INSTALL_COLLECTOR;
    }
    
}
