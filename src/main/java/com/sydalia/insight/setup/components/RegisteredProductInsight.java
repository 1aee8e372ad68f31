/*
 * Registers the Insight product with the setup framework by supplying its product code, its
 * technology codes and its component installation types. The fixed codes and types are static
 * singletons shared by every instance. getTechnologies and getComponentsInstallationsTypes build
 * new collections from those singletons on each call. While the static flag m_loadSdkTechnologies
 * is true, both methods also append entries derived from the PMDB technology list through
 * getSdkTechnologies. getSdkComponentInstallationType does not build a type. It looks up an
 * already registered SDK type in the RegisteredProducts registry.
 */
package com.sydalia.insight.setup.components;

import com.sydalia.infra.db.DbTechnologies;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.setup.components.types.TechnologyCodeSmartLink;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightFocal;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightMq;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightNetwork;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightOa;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightOs;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightRemoteCollector;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightSdk;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeInsightTuxedo;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeVmCollector;
import com.sydalia.insight.setup.components.types.ComponentInstallationTypeVmwareCollector;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightMq;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightNetwork;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightOa;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightOs;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightRemoteCollector;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightSdk;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightTuxedo;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightVm;
import com.sydalia.insight.setup.components.types.InstallationCodeInsightVmwareCollector;
import com.sydalia.insight.setup.components.types.ProductCodeInsight;
import com.sydalia.insight.setup.components.types.TechnologyCodeMq;
import com.sydalia.insight.setup.components.types.TechnologyCodeOs;
import com.sydalia.insight.setup.components.types.TechnologyCodeOther;
import com.sydalia.insight.setup.components.types.TechnologyCodeTuxedo;
import com.sydalia.insight.setup.components.types.TechnologyCodeVc;
import com.sydalia.insight.setup.components.types.TechnologyCodeVm;
import com.sydalia.oracle.setup.components.types.TechnologyCodeOa;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductInsight extends RegisteredProduct {

	/**
	 * Public, mutable and static, so setting it to false affects every instance at once.
	 * getTechnologies and getComponentsInstallationsTypes then return only the fixed entries and
	 * never call getSdkTechnologies. Calling getSdkTechnologies directly ignores this flag.
	 */
	public static boolean m_loadSdkTechnologies = true;
	/**
	 * Shared singleton codes, returned by getProductCode and added to the list built by
	 * getTechnologies.
	 */
	public static final ProductCode PRODUCT_CODE = new ProductCodeInsight();
	public static final TechnologyCodeMq TECHNOLOGY_MQ = new TechnologyCodeMq();
	public static final TechnologyCodeOs TECHNOLOGY_OS = new TechnologyCodeOs();
	public static final TechnologyCodeSmartLink TECHNOLOGY_SMARTLINK = new TechnologyCodeSmartLink();
	public static final TechnologyCodeOther TECHNOLOGY_OTHER = new TechnologyCodeOther();
	public static final TechnologyCodeTuxedo TECHNOLOGY_TUXEDO = new TechnologyCodeTuxedo();
	public static final TechnologyCodeOa TECHNOLOGY_OA = new TechnologyCodeOa();
	public static final TechnologyCodeVc TECHNOLOGY_VC = new TechnologyCodeVc();
	public static final TechnologyCodeVm TECHNOLOGY_VM = new TechnologyCodeVm();

	/**
	 * No SDK installation code is declared here, because SDK codes are built per technology code
	 * in getSdkComponentInstallationTypes and getSdkComponentInstallationType.
	 */
	public static final InstallationCodeInsightNetwork      INSTALLATION_NETWORK    = new InstallationCodeInsightNetwork();
	public static final InstallationCodeInsightOa           INSTALLATION_OA         = new InstallationCodeInsightOa();
	public static final InstallationCodeInsightOs           INSTALLATION_OS         = new InstallationCodeInsightOs();
	public static final InstallationCodeInsightTuxedo       INSTALLATION_TUXEDO     = new InstallationCodeInsightTuxedo();
	public static final InstallationCodeInsightMq           INSTALLATION_MQ         = new InstallationCodeInsightMq();
	public static final InstallationCodeInsightVmwareCollector     INSTALLATION_VMWARE_CENTER = new InstallationCodeInsightVmwareCollector();
	public static final InstallationCodeInsightVm           INSTALLATION_VM = new InstallationCodeInsightVm();
	public static final InstallationCodeInsightRemoteCollector INSTALLATION_REMOTE = new InstallationCodeInsightRemoteCollector();
	
	/**
	 * Shared installation types added by getComponentsInstallationsTypes. TYPE_VM is declared last
	 * but added after TYPE_REMOTE there.
	 */
	public static final ComponentInstallationTypeInsightFocal TYPE_FOCAL = new ComponentInstallationTypeInsightFocal();
	public static final ComponentInstallationTypeInsightNetwork TYPE_NETWORK = new ComponentInstallationTypeInsightNetwork();
	public static final ComponentInstallationTypeInsightTuxedo TYPE_TUXEDO = new ComponentInstallationTypeInsightTuxedo();
	public static final ComponentInstallationTypeInsightOs TYPE_OS = new ComponentInstallationTypeInsightOs();
	public static final ComponentInstallationTypeInsightMq TYPE_MQ = new ComponentInstallationTypeInsightMq();
	public static final ComponentInstallationTypeInsightOa TYPE_OA = new ComponentInstallationTypeInsightOa();
	public static final ComponentInstallationTypeVmwareCollector TYPE_VMWARE = new ComponentInstallationTypeVmwareCollector();
	public static final ComponentInstallationTypeVmCollector TYPE_VM= new ComponentInstallationTypeVmCollector();
	public static final ComponentInstallationTypeInsightRemoteCollector TYPE_REMOTE= new ComponentInstallationTypeInsightRemoteCollector();
	
	// SDK technologies are the PMDB technologies whose I3-based flag is "SD"
	public static TechnologiesCodes getSdkTechnologies()
			throws PssInternalException {
		// When PMDB is not ready, this collection is returned empty rather than an exception being
		// thrown, so callers fall back to the fixed technologies only.
		TechnologiesCodes codes = new TechnologiesCodes();
		PmdbManager manager = PmdbManager.getInstance();
		if (!manager.isReady()) return codes;
		// The technology list is loaded again on every call, and no result is cached in this
		// class.
		for (DbTechnology technology : DbTechnologies.loadAll()) {
			// Calls equals on the literal, so a technology whose flag is null is skipped here;
			// only "SD" is taken.
			if (!"SD".equals(technology.getI3Based())) continue;
			// The PMDB technology code becomes the SDK code unchanged, so each "SD" row yields one
			// TechnologyCodeSdk.
			String sdkTechCode = technology.getCode();
			codes.add(new TechnologyCodeSdk(sdkTechCode));
		}	
		
		return codes;
	}

	@Override
	public ProductCode getProductCode() {
		return PRODUCT_CODE;
	}
	
	@Override
	public ComponentInstallationTypes
	getComponentsInstallationsTypes() throws PssInternalException {
		// A new collection is built on each call from the shared type singletons, with the nine
		// fixed types added before any SDK ones.
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		types.addType(TYPE_FOCAL);
		types.addType(TYPE_TUXEDO);
		types.addType(TYPE_NETWORK);
		types.addType(TYPE_OS);
		types.addType(TYPE_MQ);
		types.addType(TYPE_OA);
		types.addType(TYPE_VMWARE);
		types.addType(TYPE_REMOTE);
		types.addType(TYPE_VM);
		
		// The SDK types are new objects on every call, unlike the fixed types. With PMDB not
		// ready, nothing is added.
		if (m_loadSdkTechnologies)
			types.addTypes(getSdkComponentInstallationTypes());
		return types;
	}
	
	/**
	 * Builds an SDK installation code from the technology's code and asks the global registry for
	 * the type registered under the Insight product code. The result is cast, so a registered type
	 * of another class throws ClassCastException, while a null result passes the cast unchanged.
	 */
	public static ComponentInstallationTypeInsightSdk
	getSdkComponentInstallationType(TechnologyCode sdkTechnology)
				throws PssInternalException {
		InstallationCode installationCode = new InstallationCodeInsightSdk(sdkTechnology.getCode());
		return
			 (ComponentInstallationTypeInsightSdk) RegisteredProducts
					 .getInstance()
					 .getTypes().
					 getType(PRODUCT_CODE, installationCode, true); //TODO: need to avoid forced cast to know class
	}
	
	/**
	 * Creates one type per SDK technology. For example, two "SD" rows with codes A and B give two
	 * types, with installation codes built from A and B.
	 */
	private static ComponentInstallationTypes
	getSdkComponentInstallationTypes() throws PssInternalException {
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		for (TechnologyCode technology : getSdkTechnologies().getAll())
			types.addType(
					new ComponentInstallationTypeInsightSdk(
							new InstallationCodeInsightSdk(technology.getCode())));
		return types;
	}

	@Override
	public ProductSetupHandler getSetupHandler() {
		// A new handler is created on each call, so no handler state carries over between calls.
		return new ProductSetupHandlerInsight();
	}

	@Override
	public TechnologiesCodes getTechnologies()
			throws PssInternalException {
		// The eight fixed codes come first. With the flag set and PMDB ready, for example with
		// three "SD" rows, the whole SDK collection is added after them, giving up to eleven
		// codes.
		TechnologiesCodes codes = new TechnologiesCodes();
		codes.add(TECHNOLOGY_MQ);
		codes.add(TECHNOLOGY_OS);
		codes.add(TECHNOLOGY_SMARTLINK);
		codes.add(TECHNOLOGY_OTHER);
		codes.add(TECHNOLOGY_TUXEDO);
		codes.add(TECHNOLOGY_OA);
		codes.add(TECHNOLOGY_VC);
		codes.add(TECHNOLOGY_VM);		

		if (m_loadSdkTechnologies)
			codes.add(getSdkTechnologies());
		return codes;
	}
	

}
