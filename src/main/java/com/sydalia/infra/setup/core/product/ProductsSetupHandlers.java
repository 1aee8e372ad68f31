/*
 * Combines several product setup handlers into one. Adding a handler also registers the process
 * classes that handler reports, so processes can later be produced or named through a single
 * table. The query methods ask each handler in the order it was added and concatenate the non-null
 * answers. loadParameters simply calls every handler in turn.
 */
package com.sydalia.infra.setup.core.product;

import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.installers.Installers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.Iterator;
import java.util.LinkedList;

public class ProductsSetupHandlers
{
	private LinkedList<ProductSetupHandler> m_handlers = new LinkedList<ProductSetupHandler>();
	/**
	 * Maps process names to process classes. It is filled from each added handler's reported
	 * processes and used by getSetupProcess and getSetupProcessName.
	 */
	private ClassesTable<SetupProcess> m_setupProcesses = new ClassesTable<SetupProcess>();

	public void addSetupHandler(ProductSetupHandler productSetupHandler) throws PssInternalException
	{
		// A null handler is ignored without error, and nothing is registered for it.
		if (productSetupHandler == null)
		{
			return;
		}
		m_handlers.add(productSetupHandler);
		initializeProcesses(productSetupHandler);
	}

	private void initializeProcesses(ProductSetupHandler productSetupHandler) throws PssInternalException
	{
		SetupProcesses processes = productSetupHandler.reportSetupProcesses();
		if (processes == null)
		{
			return;
		}
		// Only the class of each reported process is recorded here, keyed by its name; the
		// reported instances themselves are not kept.
		processes.setClassHandlers(m_setupProcesses);
	}

	public ComponentsInstallations getComponents(SetupProcess setupProcess) throws PssInternalException
	{
		// Results are appended in handler order, and null answers are skipped. With no handlers,
		// an empty collection is returned.
		ComponentsInstallations componentsInstallations = new ComponentsInstallations();
		for (Iterator<ProductSetupHandler> iterator = m_handlers.iterator(); iterator.hasNext();)
		{
			ProductSetupHandler productSetupHandler = iterator.next();
			ComponentsInstallations productInstallationsComponent = productSetupHandler.getComponents(setupProcess);
			if (productInstallationsComponent != null)
			{
				componentsInstallations.addComponentsInstallations(productInstallationsComponent);
			}

		}
		return componentsInstallations;
	}

	public void loadParameters(SetupProcess setupProcess, LoadPasswords guiCollectionState, boolean resource) throws PssInternalException
	{
		for (ProductSetupHandler productSetupHandler : m_handlers)
		{
			// Each handler loads its own parameters for the same process, in the order the
			// handlers were added.
			productSetupHandler.loadParameters(setupProcess, guiCollectionState, resource);
		}
	}

	public TransferredFiles getTransferredFiles(SetupProcess setupProcess, ComponentInstallation componentInstallation, String componentSubInstallationType) throws PssInternalException
	{
		TransferredFiles files = new TransferredFiles();
		for (Iterator<ProductSetupHandler> iterator = m_handlers.iterator(); iterator.hasNext();)
		{
			ProductSetupHandler productSetupHandler = iterator.next();
			addProductFiles(setupProcess, files, productSetupHandler, componentInstallation, componentSubInstallationType);
		}
		return files;
	}

	private void addProductFiles(SetupProcess setupProcess, TransferredFiles files, ProductSetupHandler productSetupHandler, ComponentInstallation componentInstallation, String componentSubInstallationType) throws PssInternalException
	{
		// A handler that has no files handler for this component contributes no files.
		PackagesSpecifier filesHandler = productSetupHandler.getFilesHandler(componentInstallation);
		if (filesHandler == null)
		{
			return;
		}
		TransferredFiles filesForInstallationComponent = null;
		// A null sub-installation type selects the call without it; otherwise the type is passed
		// along as well.
		if (componentSubInstallationType == null)
		{
			filesForInstallationComponent = filesHandler.getFilesForInstallationComponent(setupProcess, componentInstallation.getServer());
		}
		else
		{
			filesForInstallationComponent = filesHandler.getFilesForInstallationComponent(setupProcess, componentInstallation.getServer(), componentSubInstallationType);
		}

		if (filesForInstallationComponent != null)
		{
			files.addFiles(filesForInstallationComponent);
		}
	}

	public SetupProcess getSetupProcess(String processName, boolean failOnError) throws PssInternalException
	{
		// Produces a process from the class registered under this name, passing failOnError
		// through to the table.
		return m_setupProcesses.getClassInstance(processName, failOnError);
	}

	public String getSetupProcessName(SetupProcess setupProcess) throws PssInternalException
	{
		// Reverse lookup: returns the name under which this process's class was registered.
		return m_setupProcesses.getInstanceCode(setupProcess, true);
	}

	public Installers getInstallers(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		// Installers are collected from every handler in order, skipping handlers that return
		// null.
		Installers installers = new Installers();
		for (Iterator<ProductSetupHandler> iterator = m_handlers.iterator(); iterator.hasNext();)
		{
			ProductSetupHandler productSetupHandler = iterator.next();
			Installers productInstallers = productSetupHandler.getInstallers(setupProcess, componentInstallation);
			if (productInstallers != null)
			{
				installers.addInstallers(productInstallers);
			}
		}
		return installers;
	}

	public CollectionEntries getCollectionEntries(SetupProcess setupProcess) throws PssInternalException
	{
		// Collection entries from all handlers are concatenated in handler order, skipping null
		// answers.
		CollectionEntries entries = new CollectionEntries();
		for (Iterator<ProductSetupHandler> iterator = m_handlers.iterator(); iterator.hasNext();)
		{
			ProductSetupHandler productSetupHandler = iterator.next();
			CollectionEntries productCollectionEntries = productSetupHandler.getCollectionEntries(setupProcess);
			if (productCollectionEntries != null)
			{
				entries.addEntries(productCollectionEntries);
			}
		}
		return entries;
	}
}
