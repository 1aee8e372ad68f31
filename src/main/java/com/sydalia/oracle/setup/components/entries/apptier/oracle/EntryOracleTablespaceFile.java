/*
 * Derives the oracle-tablespace-file default from oracle-i3-user, its only scope, by appending
 * .dbf to the user name.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleTablespaceFile extends CollectionEntryDetectOneField
{
   public EntryOracleTablespaceFile( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("oracle-i3-user");
   }

   protected String getRequiredField() throws PssInternalException
   { return "oracle-tablespace-file"; }

   protected boolean runIfScopeExists() throws PssInternalException
   { return true; }

   protected void handleDefaults() throws PssInternalException
   {
      String user = getParameters().getParameterValue("oracle-i3-user" , true );
      // For example, user MON gives MON.dbf; no case change or length check is applied to the
      // name.
      getDefaults().setDefaultValue( "oracle-tablespace-file" , user + ".dbf" );
   }
}
