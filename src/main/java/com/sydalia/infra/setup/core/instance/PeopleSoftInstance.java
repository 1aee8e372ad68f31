/*
 * Ties the interpoint logic to the PeopleSoft technology. The product and installation codes
 * depend on the host database: Oracle and SQL Server are supported, and any other technology
 * throws InfraException. During install, that exception occurs before the installation record is
 * added; during uninstall, it occurs before anything is deleted.
 */
package com.sydalia.infra.setup.core.instance;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

public class PeopleSoftInstance extends InterPointInstance {

	public PeopleSoftInstance(DbInstance majorInstance) {
		super(majorInstance);
	}

	/**
	 * Example: an Oracle database instance gets the Oracle PeopleSoft installation code. A SQL
	 * Server instance gets the SQL Server one.
	 */
	private InstallationCode getPeoplesoftInstallationCode() throws PssInternalException {
		if (RegisteredProductOracle.TECHNOLOGY_ORACLE.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductOracle.INSTALLATION_PEOPLESOFT;
		} else if (RegisteredProductSqlServer.TECHNOLOGY_SQL.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductSqlServer.INSTALLATION_PEOPLESOFT;
		}
		throw new InfraException(null, "instance is not supported for peoplesoft " + m_databaseInstance.getNiceDescription());
	}
	
	@Override
	protected InstallationCode getInterPointInstallation() throws PssInternalException {
		return getPeoplesoftInstallationCode();
	}

	/**
	 * Must stay in step with getPeoplesoftInstallationCode, since product and installation are
	 * used together to build and look up the installation.
	 */
	@Override
	protected ProductCode getInterPointProduct() throws PssInternalException {
		
		if (RegisteredProductOracle.TECHNOLOGY_ORACLE.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductOracle.PRODUCT_CODE;
		} else if (RegisteredProductSqlServer.TECHNOLOGY_SQL.equals(m_databaseInstance.getTechnologyCode())) {
			return RegisteredProductSqlServer.PRODUCT_CODE;
		}
		throw new InfraException(null, "instance is not supported for peoplesoft " + m_databaseInstance.getNiceDescription());
	}

	/**
	 * Fixed per subclass; it is used to find, create and conflict-check the dependent instance.
	 */
	@Override
	protected TechnologyCode getTechnologyCode() throws PssInternalException {
		return RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT;
	}
	
	

}
