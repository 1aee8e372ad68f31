package com.sydalia.sqlserver.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerCollector;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerFocal;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerPeopleSoft;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerSap;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerSiebel;
import com.sydalia.sqlserver.setup.components.types.ComponentInstallationTypeSqlServerWindows;
import com.sydalia.sqlserver.setup.components.types.InstallationCodeSqlServerCollector;
import com.sydalia.sqlserver.setup.components.types.InstallationCodeSqlServerPeopleSoft;
import com.sydalia.sqlserver.setup.components.types.InstallationCodeSqlServerSap;
import com.sydalia.sqlserver.setup.components.types.InstallationCodeSqlServerWindows;
import com.sydalia.sqlserver.setup.components.types.ProductCodeSqlServer;
import com.sydalia.sqlserver.setup.components.types.TechnologyCodeSqlServer;

/**
 * Registered product descriptor for SQL Server: its codes, installation types and technology.
 */
public class RegisteredProductSqlServer extends RegisteredProduct
{
	/**
	 * Shared singleton codes; other classes compare against these instances.
	 */
	public static final ProductCodeSqlServer PRODUCT_CODE = new ProductCodeSqlServer ();
	
	public static final TechnologyCodeSqlServer TECHNOLOGY_SQL = new TechnologyCodeSqlServer ();
	
	// installation codes
	public static final InstallationCodeSqlServerCollector INSTALLATION_COLLECTOR = new InstallationCodeSqlServerCollector ();
	public static final InstallationCodeSqlServerPeopleSoft INSTALLATION_PEOPLESOFT = new InstallationCodeSqlServerPeopleSoft ();
	public static final InstallationCodeSqlServerSap INSTALLATION_SAP = new InstallationCodeSqlServerSap ();
	public static final InstallationCodeSqlServerWindows INSTALLATION_WINDOWS = new InstallationCodeSqlServerWindows ();
	
	// installation types
	public static final ComponentInstallationTypeSqlServerFocal TYPE_FOCAL = new ComponentInstallationTypeSqlServerFocal ();
	public static final ComponentInstallationTypeSqlServerCollector TYPE_COLLECTOR = new ComponentInstallationTypeSqlServerCollector ();
	public static final ComponentInstallationTypeSqlServerSap TYPE_SAP = new ComponentInstallationTypeSqlServerSap ();
	public static final ComponentInstallationTypeSqlServerSiebel TYPE_SIEBEL = new ComponentInstallationTypeSqlServerSiebel ();
	public static final ComponentInstallationTypeSqlServerPeopleSoft TYPE_PEOPLESOFT = new ComponentInstallationTypeSqlServerPeopleSoft ();
	public static final ComponentInstallationTypeSqlServerWindows TYPE_WINDOWS = new ComponentInstallationTypeSqlServerWindows ();
	
	@Override
	public ProductCode getProductCode ()
	{
		return PRODUCT_CODE;
	}
	
	/**
	 * Every installation type this product exposes is listed here; a new TYPE_ constant is not
	 * offered unless it is also added.
	 */
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes () throws PssInternalException
	{
		ComponentInstallationTypes types = new ComponentInstallationTypes ();
		types.addType(TYPE_FOCAL);
		types.addType(TYPE_COLLECTOR);
		types.addType(TYPE_SAP);
		types.addType(TYPE_SIEBEL);
		types.addType(TYPE_PEOPLESOFT);
		types.addType(TYPE_WINDOWS);
		return types;
	}
	
	@Override
	public ProductSetupHandler getSetupHandler ()
	{
		return new ProductSetupHandlerSqlServer ();
	}
	
	@Override
	public TechnologiesCodes getTechnologies () throws PssInternalException
	{
		TechnologiesCodes technologies = new TechnologiesCodes ();
		technologies.add(TECHNOLOGY_SQL);
		return technologies;
	}
}
