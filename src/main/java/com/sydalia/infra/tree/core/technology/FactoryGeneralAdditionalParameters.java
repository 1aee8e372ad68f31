/*
 * Maps a technology code to the handler that fills in per-instance additional parameters, building
 * a new handler on every call. The code is compared with each registered product's constant in
 * turn, and the first match picks the subclass. A null or unmatched code falls through to the base
 * GeneralAdditionalParameters, so the method never returns null. The handlers keep no instance
 * fields, and their handleParameters writes into the map the caller passes in.
 */
package com.sydalia.infra.tree.core.technology;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.web.setup.components.RegisteredProductWeb;

/**
 * Factory for GeneralAdditionalParameters
 */
public class FactoryGeneralAdditionalParameters
{
	/**
	 * Factory method
	 * @param technologyCode The technology code to be used by the produced object
	 * @return A GeneralAdditionalParameters object according to the passed technologyCode
	 * @throws PssInternalException 
	 */
	public GeneralAdditionalParameters produce( String technologyCode ) throws PssInternalException
	{
		GeneralAdditionalParameters generalAdditionalParameters;
		
		// equals is called on the constant rather than on technologyCode, so a null code does not
		// throw; it just matches no branch.
		if ( RegisteredProductSqlServer.TECHNOLOGY_SQL.equals( technologyCode ) )
		{
			generalAdditionalParameters = new SqlServerAdditionalParameters();
		}
		else if ( RegisteredProductSybase.TECHNOLOGY_SYBASE.equals( technologyCode ) )
		{
			generalAdditionalParameters = new SybaseAdditionalParameters();
		}
		else if ( RegisteredProductWeb.TECHNOLOGY_WEB.equals( technologyCode ) )
		{
			generalAdditionalParameters = new WebAdditionalParameters();
		}
		else if( RegisteredProductOracle.TECHNOLOGY_ORACLE.equals( technologyCode ) )
		{
			generalAdditionalParameters = new OracleAdditionalParameters();
		}
		else if ( RegisteredProductOracle.TECHNOLOGY_OA.equals( technologyCode ) )
		{
			generalAdditionalParameters = new OaAdditionalParameters();
		}
		else if ( RegisteredProductInfrastructure.TECHNOLOGY_SIEBEL.equals( technologyCode ) )
		{
			generalAdditionalParameters = new SiebelAdditionalParameters();
		}
		else if ( RegisteredProductInsight.TECHNOLOGY_TUXEDO.equals( technologyCode ) )
		{
			generalAdditionalParameters = new TuxedoAdditionalParameters();
		}
		else if (RegisteredProductJ2ee.TECHNOLOGY_J2EE.equals(technologyCode))
		{
			generalAdditionalParameters = new J2eeAdditionalParameters();
		}
		else if (RegisteredProductSap.TECHNOLOGY_SAP.equals(technologyCode))
		{
			generalAdditionalParameters = new SapAdditionalParameters();
		}
		else
		{
			// Any code not listed above, null included, still gets the INSTALLATIONS list that the
			// base class builds.
			generalAdditionalParameters = new GeneralAdditionalParameters();
		}
		
		return generalAdditionalParameters;
	}

}
