/*
 * Ordered, duplicate-free list of the component installations a setup run works on. Adding a
 * component of another product on a monitored server also adds a BA component on that server,
 * unless the focal is installed there. After prepare gives each component a mode and checks it
 * against the process mode, the list feeds the installers and file transfers of all components.
 * cleanPackages then runs one cleaner per distinct server. Lookups return the stored instance,
 * which carries the mode set during prepare.
 */
package com.sydalia.infra.setup.core.components;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.ServerCleaner;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

public class ComponentsInstallations 
{
	private LinkedList<ComponentInstallation> m_components;
	
	public ComponentsInstallations()
	{
		this.m_components = new LinkedList<ComponentInstallation>();
	}

	public void addServerComponents(DbServer dbServer, boolean includeUnmonitored) throws PssInternalException
	{
		// Every installation record of the server becomes a component; records whose type is not
		// registered are logged and skipped rather than failing the whole server.
		for (DbInstallation dbInstallation : dbServer.getInstallations(includeUnmonitored)) {
			ComponentInstallationType type = RegisteredProducts.getInstance().getTypes().getType(dbInstallation);
			if (type == null) {
				SetupLogger.trace("cannot get type object for installation " + dbInstallation + ". ignoring and continue");
				continue;
			}
			
			ComponentInstallation componentInstallation = new ComponentInstallation(type, dbServer);
			addComponentInstallation(componentInstallation);
		}
	}
	
	public void addComponentInstallation(ComponentInstallation componentInstallation) throws PssInternalException {
		addComponentInstallation(componentInstallation, true);
	}
	
	public void addComponentInstallation(ComponentInstallation componentInstallation, boolean checkForBaComponent) throws PssInternalException
	{
		if (componentInstallation == null){
			return;
		}
		
		// contains goes through the components' equals, so a second component with the same server
		// and type is dropped and the first one's settings stay; no BA component is added for it
		// either.
		if (m_components.contains(componentInstallation)){
			return;
		}
		
		m_components.add(componentInstallation);
		
		if (checkForBaComponent) {
			addBaComponent(componentInstallation);
		}
	}
	
	/**
	 * Only components of other products get a BA component; infrastructure components, unmonitored
	 * servers and servers with the focal installed get none.
	 */
	private void addBaComponent(ComponentInstallation componentInstallation) throws PssInternalException {
		if (componentInstallation.getComponentInstallationType().getProductCode().equals(RegisteredProductInfrastructure.PRODUCT_CODE)) {
			return;
		}
				
		if (!componentInstallation.getServer().getMonitored()) {
			return;
		}
		
		// Built before the focal check and discarded when the focal is present.
		ComponentInstallation baInstallation = new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, componentInstallation.getServer());
		
		// no BA component on a server that has the focal installed
		if (RegisteredProductInfrastructure.TYPE_FOCAL.isInstalled(componentInstallation.getServer(), false)) {
			return;
		}
		
		// Added with the BA check on; this ends because the next BA built for the same server is a
		// duplicate and returns at the contains check.
		addComponentInstallation(baInstallation);
	}
	
	public void addComponentsInstallations(ComponentsInstallations componentsInstallations) throws PssInternalException
	{
		if (componentsInstallations == null){
			return;
		}

		addComponentsInstallations(componentsInstallations, true);
	}
	
	/**
	 * Each component goes through addComponentInstallation, so ones already present are skipped;
	 * passing false copies components without adding BA ones.
	 */
	public void addComponentsInstallations(ComponentsInstallations componentsInstallations, boolean addBaRequiredInstallations) throws PssInternalException
	{
		for (ComponentInstallation installation : componentsInstallations.m_components)
		{
			addComponentInstallation(installation, addBaRequiredInstallations);
		}
	}
	
	/**
	 * Components are prepared in list order. The first one whose mode fails the check throws,
	 * leaving later ones unprepared.
	 */
	public void prepare(SetupProcess process) throws PssInternalException {
		for (ComponentInstallation componentInstallation : m_components){
			componentInstallation.prepare(process);
			verifyComponentMode(process, componentInstallation);
		}
	}
	
	private void verifyComponentMode(SetupProcess process, ComponentInstallation componentInstallation) throws PssInternalException {
		// Only an install process is checked; any other process mode accepts every component mode.
		if (! (process.getMode() instanceof SetupModeInstall)) {
			return;
		}
		
		//
		// component installation mode is uninstall, process is install. Process and mode are incompatible.
		if (componentInstallation.getMode() instanceof SetupModeUninstall) {
			// Under an install process, prepare never picks UNINSTALL itself, so this mode was
			// preset, for example by a factory for an unwanted component that is already
			// installed.
			throw new InfraException(null, "Setup install mode is being used uninstall components. Use edit or uninstall mode to remove components. Component is " + componentInstallation.toString() );
		}
	}
	
	public Installers collectInstallers(SetupProcess process) throws PssInternalException
	{
		Installers installers = new Installers();
		
		for (ComponentInstallation componentInstallation : m_components)
		{
			// Installers are appended component by component in list order, and each component's
			// own installer order is kept.
			installers.addInstallers(componentInstallation.getInstallers(process));
		}
		
		return installers;
	}
	
	public TransferredFiles getTransferFiles(SetupProcess process) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		
		for (ComponentInstallation componentInstallation : m_components)
		{
			TransferredFiles componentFiles = componentInstallation.getTransferredFiles(process);
			files.addFiles(componentFiles);
		}
		
		return files;
	}
	
	public void cleanPackages(SetupProcess process) throws PssInternalException
	{
		// The set keeps each server once, so a server hosting several components is cleaned once;
		// cleaning order follows the set's iteration, not the list.
		HashSet<DbServer> touchedServers = new HashSet<DbServer>();

		for (ComponentInstallation componentInstallation : m_components)
		{
			touchedServers.add(componentInstallation.getServer());
		}
		
		cleanPackages(process, touchedServers);
	}
	
	private void cleanPackages(SetupProcess process, HashSet<DbServer> touchedServers) throws PssInternalException {
		for (DbServer dbServer : touchedServers){
			ServerCleaner cleaner = new ServerCleaner(process, dbServer);
			cleaner.clean();
		}
	}
	
	public void dumpToLog() throws PssInternalException
	{
		LinkedList<String> componentsStrings = new LinkedList<String>();
		
		for (ComponentInstallation component : m_components){
			componentsStrings.add(component.toString());
		}
		
		// Sorted so the log shows components in the same order whatever order they were added in.
		Collections.sort(componentsStrings);
		
		String message = "components are:\n";
		for (String str : componentsStrings){
			message += str + "\n";
		}
		
		SetupLogger.trace(message);
	}

	public ComponentInstallation getComponentInstallation(ComponentInstallation componentInstallation) {
		for (ComponentInstallation componentInstallationFromList : m_components){
			// Matching uses equals, so the returned object is the one kept in the list, with its
			// own mode, rather than the argument.
			if (componentInstallationFromList.equals(componentInstallation)) {
				return componentInstallationFromList;
			}
		}
		return null;
	}
	
	public ComponentInstallation getComponentInstallation(ComponentInstallationType componentInstallationType) {
		for (ComponentInstallation componentInstallationFromList : m_components){
			// Only the type is compared, so when the same type sits on several servers, the one
			// added first is returned.
			if (componentInstallationFromList.getComponentInstallationType().equals(componentInstallationType)) {
				return componentInstallationFromList;
			}
		}
		return null;
	}
	
	public LinkedList<ComponentInstallation> getList()
	{
		// The live list is returned; changes made through it bypass the duplicate and BA checks.
		return m_components;
	}
	
	public String toString()
	{
		return new EnhancedList<ComponentInstallation>(m_components).toNiceString("\n");
	}
}
