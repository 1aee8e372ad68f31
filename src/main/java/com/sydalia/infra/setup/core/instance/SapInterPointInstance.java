/*
 * Ties the interpoint logic to the SAP interpoint technology on DB2, SQL Server or Oracle
 * databases, and drives install or uninstall from a setup process. Product and installation codes
 * follow the host database's technology; other technologies throw InfraException.
 * handleFromInstaller reads the process mode and two named parameters to choose between adding the
 * SAP interpoint (with a recommendation) and removing it.
 */
package com.sydalia.infra.setup.core.instance;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.recommend.RecommendSap;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class SapInterPointInstance extends InterPointInstance {

	public SapInterPointInstance(DbInstance majorInstance) {
		super(majorInstance);
	}

	/**
	 * Tests run in the order DB2, SQL Server, Oracle; the first technology that matches decides
	 * the product.
	 */
	private ProductCode getSapInterPointProductCode() throws PssInternalException {
		if (RegisteredProductDb2.TECHNOLOGY_DB2.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductDb2.PRODUCT_CODE;
		} else if (RegisteredProductSqlServer.TECHNOLOGY_SQL.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductSqlServer.PRODUCT_CODE;
		} else if (RegisteredProductOracle.TECHNOLOGY_ORACLE.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductOracle.PRODUCT_CODE;
		}
		throw new InfraException(null, "instance is not supported for sap inter point " + m_databaseInstance.getNiceDescription());
	}

	/**
	 * DB2 maps to its own SAP interpoint installation code, while SQL Server and Oracle use their
	 * SAP installation codes.
	 */
	private InstallationCode getSapInterPointInstallationCode() throws PssInternalException {
		if (RegisteredProductDb2.TECHNOLOGY_DB2.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductDb2.INSTALLATION_SAP_INTER_POINT;
		} else if (RegisteredProductSqlServer.TECHNOLOGY_SQL.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductSqlServer.INSTALLATION_SAP;
		} else if (RegisteredProductOracle.TECHNOLOGY_ORACLE.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductOracle.INSTALLATION_SAP;
		}
		throw new InfraException(null, "instance is not supported for sap inter point " + m_databaseInstance.getNiceDescription());
	}

	@Override
	protected InstallationCode getInterPointInstallation() throws PssInternalException {
		return getSapInterPointInstallationCode();
	}

	@Override
	protected ProductCode getInterPointProduct() throws PssInternalException {
		return  getSapInterPointProductCode();
	}

	@Override
	protected TechnologyCode getTechnologyCode() throws PssInternalException {
		return RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT;
	}

	/**
	 * The process must be a SetupProcessTierWithCollector; otherwise the cast below throws
	 * ClassCastException.
	 */
	public static void handleFromInstaller(SetupProcess process, String addonParameterName, String sapInstanceNameParameter) throws PssInternalException {
		SetupProcessTierWithCollector processAppTier = (SetupProcessTierWithCollector)process;
		DbInstance dbInstance = processAppTier.getDbInstance();
		SapInterPointInstance pointInstance = new SapInterPointInstance(dbInstance);

		
		// The parameter is named by the caller, so one routine serves any installer that exposes
		// such an addon flag.
		boolean installSapInterPoint = process.getParameters().getParameterValueAsBoolean(addonParameterName, true);
		// Uninstall runs both in uninstall mode and when the addon flag is false in any other
		// mode, so switching the addon off removes an existing SAP interpoint.
		if (! (process.getMode() instanceof SetupModeUninstall) && installSapInterPoint ){
			String sapInstanceName = process.getParameters().getParameterValue(sapInstanceNameParameter, true);
			// Uses the process's collector server as host for the new installation and always
			// sends the informer notification.
			pointInstance.install(true, processAppTier.getCollectorDbServer(), sapInstanceName);
		    // Runs even when install returned early because the interpoint already existed.
		    new RecommendSap(processAppTier).add();
		} else {
			// Does nothing if no SAP interpoint depends on the database instance.
			pointInstance.uninstall();
		}
	}
}
