/*
 * Builds a database install recommendation from the parameters of a SAP setup process. The
 * constructor returns early, leaving the recommendation empty so add does nothing, in three cases:
 * the server operation mode is not NONE, "detected-db-type" maps to no technology, or the proxy
 * configuration is an Oracle or SQL Server environment that does not support the mapped
 * technology. Otherwise it derives the server name, instance name and parameters and passes them
 * to setRecommendData. Server location is switched on, so add resolves the "db-server" name before
 * checking for duplicates.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.db2.setup.components.processes.SetupProcessTierDb2;
import com.sydalia.infra.applications.core.saperp.InterfaceSetupProcessWithSapInterpoint;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.pw.setup.components.DbmsParameters;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.sqlserver.setup.components.processes.SetupProcessTierSqlServer;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class RecommendBySap extends RecommendAbstract
{
   /**
    * These two strings, returned by simulateRecommendDb, are also values that getDbTechnologyCode
    * recognizes.
    */
   private final static String DB_ORACLE = "ORACLE";
   private final static String DB_SQL_SERVER = "MSSQL";

   public RecommendBySap(DbInstance sourceInstance, SetupProcess process) throws PssInternalException
   {
      // Set first, but it only matters if the constructor gets as far as setRecommendData.
      setLocateServer(true);

      if (!isRecommendStartAllowed(process)) return;

      Parameters sapParameters = process.getParameters();

      TechnologyCode recommendedTechnology = getDbTechnologyCode(sapParameters);
      if (recommendedTechnology == null) return;

      ProxyConfiguration configuration = new ProxyConfiguration(process.getProxy());
      String message = "skip recommendation - configuration not match the technology: ";
      // The Oracle and SQL Server checks are independent, and each logs the technology code before
      // returning without a recommendation.
      if (configuration.isOracleEnvironment() &&
            !recommendedTechnology.isSupportForPwOracle())
      {
         SetupLogger.trace(message + recommendedTechnology.getCode());
         return;
      }
      if (configuration.isSqlServerEnvironment() &&
            !recommendedTechnology.isSupportForPwSqlServer())
      {
         SetupLogger.trace(message + recommendedTechnology.getCode());
         return;
      }

      // The server name is read in its original case here and lower-cased only later, inside
      // setRecommendData.
      String recommendedServerName = sapParameters.getParameterValue("db-server", true);
      // The instance name is derived from the original-case server name. For example, a SQL Server
      // "db-server" of "dbhost01" gives the instance "DBHOST01", while the stored server name is
      // "dbhost01".
      String recommendedInstanceName = getRecommendedInstance(recommendedTechnology, recommendedServerName, sapParameters);
      Parameters recommendedParameters = getRecommendedParameters(sapParameters, recommendedTechnology, recommendedServerName, recommendedInstanceName);

      setRecommendData(sourceInstance, recommendedTechnology, recommendedServerName, recommendedInstanceName, recommendedParameters);
   }

   private Parameters getRecommendedParameters(Parameters sapParameters, TechnologyCode recommendedTechnologyCode, String recommendedServerName, String recommendedInstanceName) throws PssInternalException
   {
      Parameters recommendedParameters = new Parameters();
      setInstanceParameter(recommendedParameters, recommendedTechnologyCode, recommendedServerName, recommendedInstanceName);
      setInterpointParameters(recommendedParameters, recommendedTechnologyCode, sapParameters);
      return recommendedParameters;
   }

   private void setInstanceParameter(Parameters recommendedParameters, TechnologyCode recommendedTechnology, String recommendedServerName, String recommendedInstanceName) throws PssInternalException
   {
      // The instance name is always set. Which key carries the server name depends on the
      // technology.
      recommendedParameters.setParameter("instance-name", recommendedInstanceName);
      // SQL Server and Sybase put the server name under instance-server-machine-name; any other
      // technology, such as Oracle or DB2, uses collector-server-machine-name.
      if (recommendedTechnology.equals(RegisteredProductSqlServer.TECHNOLOGY_SQL) ||
            recommendedTechnology.equals(RegisteredProductSybase.TECHNOLOGY_SYBASE))
      {
         recommendedParameters.setParameter("instance-server-machine-name", recommendedServerName);
      }
      else recommendedParameters.setParameter("collector-server-machine-name", recommendedServerName);
   }

   private void setInterpointParameters(Parameters recommendedParameters, TechnologyCode recommendedTechnologyCode, Parameters sapParameters) throws PssInternalException
   {
      InterfaceSetupProcessWithSapInterpoint sapInterpoint = getSetupProcess(recommendedTechnologyCode);
      // Only SQL Server, Oracle and DB2 have a tier setup process here, so a Sybase recommendation
      // gets no SAP interface parameters.
      if (sapInterpoint == null) return;

      // Each line copies one fixed SAP process parameter into the name that the target
      // technology's setup process expects.
      setParameter(recommendedParameters, sapInterpoint.getParameterNameClientId(), "client-id", sapParameters);
      setParameter(recommendedParameters, sapInterpoint.getParameterNameApplicationServer(), "default-app-server", sapParameters);
      setParameter(recommendedParameters, sapInterpoint.getParameterNameSystemNumber(), "db-system-number", sapParameters);
      setParameter(recommendedParameters, sapInterpoint.getParameterNameSystemName(), "sap-system", sapParameters);
      setParameter(recommendedParameters, sapInterpoint.getParameterNameSapUser(), "sap-user", sapParameters);
      setParameter(recommendedParameters, sapInterpoint.getParameterNameSapEncryptedPassword(), "sap-encrypted-password", sapParameters);

      // The addon-installed parameter is always set to true when the interface parameters are
      // copied.
      recommendedParameters.setParameter(sapInterpoint.getParameterNameAddonInstalled(), true);
   }

   private void setParameter(Parameters recommendedParameters, String setParameterName, String getParameterName, Parameters sapParameters) throws PssInternalException
   {
      // Each source value is read with the flag set to true.
      recommendedParameters.setParameter(setParameterName, sapParameters.getParameterValue(getParameterName, true));
   }

   /**
    * A new tier setup process object is created on each call, and it is used only to look up
    * parameter names.
    */
   private InterfaceSetupProcessWithSapInterpoint getSetupProcess(TechnologyCode recommendedTechnologyCode)
   {
      if (recommendedTechnologyCode.equals(RegisteredProductSqlServer.TECHNOLOGY_SQL)) return new SetupProcessTierSqlServer();
      else if (recommendedTechnologyCode.equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)) return new SetupProcessTierOracle();
      else if (recommendedTechnologyCode.equals(RegisteredProductDb2.TECHNOLOGY_DB2)) return new SetupProcessTierDb2();
      else return null;
   }

   private String getRecommendedInstance(TechnologyCode recommendedTechnologyCode, String recommendedServerName, Parameters parameters) throws PssInternalException
   {
      // SQL Server uses the upper-cased server name as its instance name; every other technology
      // uses "detected-sid".
      if (recommendedTechnologyCode.equals(RegisteredProductSqlServer.TECHNOLOGY_SQL))
         return EnhancedString.upper(recommendedServerName);
      else
         return parameters.getParameterValue("detected-sid", true);
   }

   /**
    * Chooses DB_ORACLE when the proxy is an Oracle environment and DB_SQL_SERVER in every other
    * case; it never returns DB2 or Sybase.
    */
   public static String simulateRecommendDb(DbProxy dbProxy) throws PssInternalException
   {
      if (DbmsParameters.isOracleEnvironment(dbProxy))
      {
         return DB_ORACLE;
      }
      return DB_SQL_SERVER;
   }

   private TechnologyCode getDbTechnologyCode(Parameters parameters) throws PssInternalException
   {
      String dbType = parameters.getParameterValue("detected-db-type", true);
      // Matching ignores case, so "Db2" and "db2" both map to the DB2 technology.
      if (dbType.equalsIgnoreCase("ORACLE"))
         return RegisteredProductOracle.TECHNOLOGY_ORACLE;
      else if (dbType.equalsIgnoreCase("DB2"))
         return RegisteredProductDb2.TECHNOLOGY_DB2;
      else if (dbType.equalsIgnoreCase("MSSQL"))
         return RegisteredProductSqlServer.TECHNOLOGY_SQL;
      else if (dbType.equalsIgnoreCase("SYBASE"))
         return RegisteredProductSybase.TECHNOLOGY_SYBASE;
      // An unrecognized type is logged, and null makes the constructor stop without a
      // recommendation.
      SetupLogger.trace("skip recommendation - unknown db type " + dbType);

      return null;
   }

   @Override
   protected int getReasonResource() throws PssInternalException
   {
      // Fixed reason resource saved on every recommendation row this class writes.
      return 11246;
   }
}
