/*
 * Builds the setup process for SDK-based application tiers, where the technology is chosen per
 * instance, either in the constructor or from the process name. The stored technology is mapped to
 * an SDK component installation type. That type drives the single mandatory collector, the
 * reported collector type and several collection entries. loadSelfParameters treats the technology
 * as a TechnologyCodeSdk. For ARM technologies it copies the collector server into the instance
 * server parameter before the inherited loading, and it then loads the installer's registry data.
 */
package com.sydalia.insight.setup.components.processes;

import com.sydalia.infra.setup.components.entries.tier.EntryTierName;
import com.sydalia.infra.setup.core.collection.LoadPasswords;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntries;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryAppTierRequiresFramework;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalInstalled;
import com.sydalia.infra.setup.core.collection.entries.predefined.apptier.EntryVerifyFocalUp;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.ComponentsInstallations;
import com.sydalia.infra.setup.core.components.FactoryComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcessTierRemote;
import com.sydalia.infra.setup.core.process.SetupProcesses;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkArmLibraryPath;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkArmLibraryVersion;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkArmLibraryVersionSyntax;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceName;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceNameValidate;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceServer;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceServerArm;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceServerSupportMatrix;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkInstanceServerVerify;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkServer;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkServerSupportMatrix;
import com.sydalia.insight.setup.components.entries.apptier.sdk.EntrySdkVerifyArmInstance;
import com.sydalia.insight.setup.components.installers.tiers.InstallerInstanceSdk;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightSdk;
import com.sydalia.shared.util.exception.PssInternalException;

public class SetupProcessTierSdk extends SetupProcessTierRemote
{
	public static final String PARAMETER_SDK_COLLECTION_LIBRARY = "sdk-library-path";
	public static final String PARAMETER_SDK_ARM_VERSION = "sdk-library-version";
	
	/**
	 * The technology for this tier. The no-argument constructor leaves it null until
	 * setTechnologyByProcessName runs. getComponents, getCollectorType, getCollectionEntries and
	 * loadSelfParameters all depend on it.
	 */
	private TechnologyCode m_technology;
	
	public SetupProcessTierSdk(TechnologyCode technology)
	{
		m_technology = technology;
	}

	public SetupProcessTierSdk()
	{
	}
	
	/**
	 * Drops the first eight characters, the length of apptier-, and resolves the rest through
	 * RegisteredProducts. For example, apptier-foo resolves foo. The prefix itself is not checked,
	 * and a name shorter than eight characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public void setTechnologyByProcessName(String processName) throws PssInternalException
	{
		String technologyStr = processName.substring("apptier-".length());
		m_technology = RegisteredProducts.getInstance().produceTechnology(technologyStr);
	}
	
	@Override
	public TechnologyCode getInstanceTechnology()
	{
		return m_technology;
	}
	
	/**
	 * Returns one mandatory collector. Its installation type is the SDK type mapped from
	 * m_technology, the same mapping getCollectorType returns.
	 */
	@Override
	protected ComponentsInstallations getComponents() throws PssInternalException
	{
		ComponentsInstallations components = new ComponentsInstallations();
		
		FactoryComponentInstallation factory = new FactoryComponentInstallation();		
		ComponentInstallationTypeInsightSdk installationType = RegisteredProductInsight.getSdkComponentInstallationType(m_technology);
		
		ComponentInstallation installation = factory.produceMandatoryCollector(this, installationType);
		
		components.addComponentInstallation(installation);
		return components;
	}
	
	/**
	 * Entries that need the SDK installation type get it through a fresh lookup by m_technology.
	 * The ARM and focal-installed entries, and the framework entry, receive m_technology itself.
	 * All are appended after the inherited entries, in call order.
	 */
	@Override
	public CollectionEntries getCollectionEntries() throws PssInternalException
	{
		CollectionEntries collectionEntries = super.getCollectionEntries();
		
		collectionEntries.addEntry(new EntrySdkServer(this, RegisteredProductInsight.getSdkComponentInstallationType(m_technology)));
		collectionEntries.addEntry(new EntrySdkServerSupportMatrix(this, RegisteredProductInsight.getSdkComponentInstallationType(m_technology)));
		collectionEntries.addEntry(new EntrySdkInstanceServer(this, RegisteredProductInsight.getSdkComponentInstallationType(m_technology)));
		collectionEntries.addEntry(new EntrySdkInstanceServerVerify(this));
		collectionEntries.addEntry(new EntrySdkInstanceServerSupportMatrix(this, RegisteredProductInsight.getSdkComponentInstallationType(m_technology)));
		
		collectionEntries.addEntry(new EntrySdkArmLibraryVersion(this, m_technology));
		collectionEntries.addEntry(new EntrySdkArmLibraryVersionSyntax(this, m_technology));
		collectionEntries.addEntry(new EntrySdkInstanceServerArm(this, m_technology));
		collectionEntries.addEntry(new EntrySdkArmLibraryPath(this, m_technology));
		collectionEntries.addEntry(new EntrySdkVerifyArmInstance(this, m_technology));
		
		collectionEntries.addEntry(new EntrySdkInstanceName(this));
		collectionEntries.addEntry(new EntrySdkInstanceNameValidate(this));
		
		collectionEntries.addEntry(new EntryTierName(this));
				
		collectionEntries.addEntry(new EntryVerifyFocalUp(this, RegisteredProductInsight.TYPE_FOCAL));
		collectionEntries.addEntry(new EntryVerifyFocalInstalled(this, RegisteredProductInsight.TYPE_FOCAL, m_technology));
		collectionEntries.addEntry(new EntryAppTierRequiresFramework(this, m_technology));
						
		return collectionEntries;
	}
	
	@Override
	protected void loadSelfParameters(LoadPasswords loadPasswords, boolean blockByServerVersion) throws PssInternalException
	{
		// The cast requires m_technology to be a TechnologyCodeSdk; any other TechnologyCode
		// subtype throws ClassCastException here.
		TechnologyCodeSdk technology = (TechnologyCodeSdk)m_technology;
		
		if (technology.isArmTechnology())
		{
			// The false argument marks an optional read, and the code handles a null result. When
			// no collector server is set, instance-server-machine-name is left as it was.
			String collectorServer = this.getParameters().getParameterValue("collector-server-machine-name", false);
			
			if (collectorServer != null)
			{
				// This write happens before the inherited loadSelfParameters runs, so the copied
				// value is already in place during that loading.
				this.getParameters().setParameter("instance-server-machine-name", collectorServer);
			}
		}
		
		super.loadSelfParameters(loadPasswords, blockByServerVersion);
		
		// The installer gets the cast SDK technology and loads its registry data only after the
		// inherited parameters are loaded.
		InstallerInstanceSdk installer = new InstallerInstanceSdk(this, technology);
		installer.registryLoad();
	}
			
	@Override
	protected SetupProcesses getRequiredProcesses() throws PssInternalException
	{
		// Returns null instead of a SetupProcesses collection, so this tier names no required
		// processes.
		return null;
	}

	/**
	 * Uses the same mapping from m_technology as getComponents, so the reported collector type
	 * matches the mandatory collector's installation type.
	 */
	@Override
	public ComponentInstallationType getCollectorType() throws PssInternalException
	{
		return RegisteredProductInsight.getSdkComponentInstallationType(m_technology);
	}
	
}
