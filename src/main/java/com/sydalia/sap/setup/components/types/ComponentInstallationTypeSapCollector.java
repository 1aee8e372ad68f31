/*
 * Describes the SAP collector installation to the setup framework. It accepts only Windows
 * servers, ships no package files and leaves every registry hook empty. It builds its installer
 * list only when handed a SAP tier process and returns null for any other process. Database
 * cleanup is skipped for tier processes and passed to the superclass for all others.
 */
package com.sydalia.sap.setup.components.types;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeCollector;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.installers.predefined.AgentControl;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavorWindows;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.installers.InstallerSapCollector;
import com.sydalia.sap.setup.components.processes.SetupProcessTierSap;
import com.sydalia.shared.util.exception.PssInternalException;

public class ComponentInstallationTypeSapCollector extends ComponentInstallationTypeCollector
{
    public ComponentInstallationTypeSapCollector() {
        super(RegisteredProductSap.PRODUCT_CODE, RegisteredProductSap.INSTALLATION_COLLECTOR);
    }

    @Override
    public void registryAdd(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        //registry is left to the Sap focal point
    }

    @Override
    public void registryRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException {
    }

    @Override
    public boolean isServerValid(DbServer server) throws PssInternalException {
        // The check compares against a newly built OsFlavorWindows, so it relies on OsFlavor
        // equality rather than identity. Any other flavor makes the server invalid.
        if(server.getOsFlavor().equals(new OsFlavorWindows()))
            return true;
        else
            return false;
    }

    @Override
    public PackagesSpecifier getFilesHandler() throws PssInternalException {
        // The collector supplies no package specifier of its own, so callers receive null here.
        return null;
    }

    @Override
    public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation installationItem) throws PssInternalException {
        //At this point we are expecting a SetupProcessTierSap.. if something else, the method returns null
        if(setupProcess instanceof SetupProcessTierSap) { //final check to verify that we received the "right" process..
            // Agent-per-instance mode is read from the product settings on each call and handed to
            // AgentControl.
            boolean perInstance = RegisteredProductSap.isAgentPerInstance();
            Installers installers = new Installers();
            // Installers are added in this order: the collector installer first, then agent
            // control.
            installers.addInstaller(new InstallerSapCollector(setupProcess, installationItem));
            installers.addInstaller(new AgentControl(setupProcess, installationItem, perInstance));
            return installers;
        }
        else
            return null; //we are expecting a SetupProcessTierSap!!
    }

    @Override
    public void registryAddPerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException {
    }

    @Override
    public void registryRemovePerInstance(SetupProcess setupProcess, DbServer server, DbInstance instance) throws PssInternalException {
    }

    public void registryLoad(SetupProcess setupProcess) throws PssInternalException {
    }

    @Override
    protected void dbRemove(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        // Any SetupProcessTier returns here before the inherited removal runs. Every other kind of
        // process falls through to the superclass dbRemove.
        if(setupProcess instanceof SetupProcessTier){
            //For a tier process the technical tables are kept in the system repository
            return;
        }
        else {
            super.dbRemove(setupProcess, server);
        }

    }


}
