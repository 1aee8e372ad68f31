/*
 * Offers oracle-tablespace-name as a list of detected data tablespaces, with the collector user
 * name itself as the default. The list comes from the shared EntryOracleTablespacesDetect entry,
 * which runs its detection script once. EntryOracleTablespaceNameValidate later limits the chosen
 * name to 30 characters.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOracleTablespaceName extends CollectionEntryDetectList
{
   public EntryOracleTablespaceName( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("oracle-i3-user");
   }

   protected String getRequiredField() throws PssInternalException
   { return "oracle-tablespace-name"; }

   protected boolean runIfScopeExists() throws PssInternalException
   { return true; }

   protected void handleDefaults() throws PssInternalException
   {
      String user = getParameters().getParameterValue("oracle-i3-user" , true );
      // For example, user MON gives tablespace MON, unchanged.
      getDefaults().setDefaultValue( "oracle-tablespace-name" , user );
   }


   protected List<String> getList() throws PssInternalException
   {
      LinkedList<String> retval = new LinkedList<String>();
      // Add data dbf tablespaces
      EntryOracleTablespacesDetect oracleTablespacesDetect = (EntryOracleTablespacesDetect) getEntries().getFirstEntryByClass( EntryOracleTablespacesDetect.class );
      // Only detections whose name contains /tablespaces/ are taken. This leaves out
      // /temporary-tablespaces/ names, where a hyphen instead of a slash comes before tablespaces.
      oracleTablespacesDetect.updateResults( retval , "/tablespaces/" );

      return retval;
   }
}
