package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Defaults the tablespace folder to the Oracle home path.
 */
public class EntryOracleTablespacesFolder extends CollectionEntryDetectOneField
{

   public EntryOracleTablespacesFolder( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("oracle-home");
   }
   protected String getRequiredField() throws PssInternalException
   { return "oracle-tablespaces-folder"; }

   protected boolean runIfScopeExists() throws PssInternalException
   { return true; }

   protected void handleDefaults() throws PssInternalException
   {
      SetupProcessTierOracle processOracle = (SetupProcessTierOracle) getSetupProcess();
      String oracleHome = processOracle.getParameters().getParameterValue("oracle-home" , true );
      getDefaults().setDefaultValue("oracle-tablespaces-folder" , oracleHome);
   }
}
