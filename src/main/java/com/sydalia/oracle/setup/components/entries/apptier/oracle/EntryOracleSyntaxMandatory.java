/*
 * A syntax-priority check of the Oracle connection parameters. It covers the home, version, port,
 * collector user and password, then the DBA credentials when they are needed, and finally the
 * connect-as choice. The version is checked by resolving its name through FactoryOracleVersion.
 * Scope existence is decided by OracleDbaUser.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.oracle.setup.components.types.version.FactoryOracleVersion;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSyntaxMandatory extends CollectionEntryNoResponse
{


   public EntryOracleSyntaxMandatory( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      this.addScope("detected-proxy-id");
      this.addScope("oracle-home");
      this.addScope("oracle-version");
      this.addScope("oracle-port");
      this.addScope("oracle-i3-user");
      this.addScope("oracle-i3-encrypted-password");
   }

   protected boolean isScopeExist(boolean isMandatory) throws PssInternalException
   { return OracleDbaUser.isScopeExist( isMandatory , this , true ); }

   protected CollectionEntryPriority getPriority() throws PssInternalException
   { return CollectionEntryPriority.SYNTAX; }

   protected void execute() throws PssInternalException
   {
      SetupProcess setupProcess = this.getSetupProcess();

      this.getParameters().validateNotEmpty("oracle-home");
      FactoryOracleVersion factoryOracleVersion = new FactoryOracleVersion();
      // The returned version object is dropped, so only what getByName itself does with the given
      // name matters here.
      factoryOracleVersion.getByName(this.getParameters().getParameterValue("oracle-version", true), setupProcess);
      // The port must parse as an integer; no range is checked here.
      this.getParameters().validateInteger("oracle-port");
      this.getParameters().validateNotEmpty("oracle-i3-user");
      this.getParameters().validateNotEmpty("oracle-i3-encrypted-password");

      // DBA credentials are required only when the DBA user is enabled and the schema is not
      // created manually. In every other case they may stay empty.
      if(OracleDbaUser.isEnabled(setupProcess) && !InstallerOracleCollector.isManualSchema(setupProcess))
      {
         this.getParameters().validateNotEmpty("oracle-dba-user");
         this.getParameters().validateNotEmpty("oracle-dba-encrypted-password");
      }

      // oracle-connect-as must be one of the values that EntryOracleConnectAs lists.
      this.getParameters().validateCollection("oracle-connect-as",true, EntryOracleConnectAs.getAvailableList(), true);
   }
}
