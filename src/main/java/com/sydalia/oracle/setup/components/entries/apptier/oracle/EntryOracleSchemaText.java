/*
 * Sets the default for the oracle-schema-text field by running the or-get-schema script on the
 * collector database server and taking the text of its first result. The work happens only in
 * install mode. The tablespace folder, file and name parameters, for both data and temporary
 * tablespaces, are forced to their defaults first, and only then is the script run. Scope checks
 * are handed to OracleDbaUser and are not based on the scope list alone.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptFullTextOldApi;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultActionText;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSchemaText extends CollectionEntryDetectOneField
{
   public EntryOracleSchemaText( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("collector-server-machine-name");
      addScope("instance-name");
      addScope("oracle-home");
      addScope("oracle-i3-user");
      addScope("oracle-i3-encrypted-password");
      addScope("oracle-port");
      addScope("oracle-version");
   }

   protected boolean isScopeExist( boolean isMandatory ) throws PssInternalException
   { return OracleDbaUser.isScopeExist( isMandatory , this , true ); }

   protected String getRequiredField() throws PssInternalException
   { return "oracle-schema-text"; }

   protected void handleDefaults() throws PssInternalException
   {
      // Outside install mode the method returns at once, so no tablespace parameter is forced and
      // the script never runs.
      if ( !( getSetupProcess().getMode() instanceof SetupModeInstall ) )
         return;
      setParameterAndForceDefaults( this.getDefaults().getParameter("oracle-tablespaces-folder" ));
      setParameterAndForceDefaults( this.getDefaults().getParameter("oracle-tablespace-file" ));
      setParameterAndForceDefaults( this.getDefaults().getParameter("oracle-tablespace-name") );
      setParameterAndForceDefaults( this.getDefaults().getParameter("oracle-tablespace-temp-file" ));
      setParameterAndForceDefaults( this.getDefaults().getParameter("oracle-tablespace-temp-name") );

      String schemaText = getSchemaText();
      // A null text, meaning the script returned no results, leaves any earlier default for the
      // field as it was.
      if(schemaText != null)
         this.getDefaults().setDefaultValue( this.getRequiredField() , schemaText );
   }

   private String getSchemaText() throws PssInternalException
   {
      SetupProcessTierOracle processOracle = (SetupProcessTierOracle) getSetupProcess();
      ScriptFullTextOldApi scriptGetFile = new ScriptFullTextOldApi( this.getSetupProcess() , "or-get-schema", SetupProcessTierOracle.getSchemaScriptInput( this.getSetupProcess() , false ) , processOracle.getCollectorDbServer() );
      scriptGetFile.setExpectedTimeSeconds(0);
      scriptGetFile.invoke();
      // An empty result list returns null here instead of calling getFirst on nothing.
      if(scriptGetFile.getScriptResults().size() == 0)
         return null;
      // Only the first result is read, and the cast requires it to be a text result; any other
      // result type throws ClassCastException.
      ScriptResultActionText schemaText = (ScriptResultActionText) scriptGetFile.getScriptResults().getFirst();
      return schemaText.getActionItemsText();
   }
}
