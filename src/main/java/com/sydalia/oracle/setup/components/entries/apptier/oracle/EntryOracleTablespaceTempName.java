/*
 * Offers oracle-tablespace-temp-name as a list of detected temporary tablespaces, with the
 * collector user name plus _TMP as the default. The list is read from the shared
 * EntryOracleTablespacesDetect entry, so the detection script is not run again.
 * EntryOracleTablespaceTempNameValidate caps the result at 30 characters.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class EntryOracleTablespaceTempName extends CollectionEntryDetectList
{
   public EntryOracleTablespaceTempName( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("oracle-i3-user");
   }

   protected String getRequiredField() throws PssInternalException
   { return "oracle-tablespace-temp-name"; }

   protected boolean runIfScopeExists() throws PssInternalException
   { return true; }

   protected void handleDefaults() throws PssInternalException
   {
      String user = getParameters().getParameterValue("oracle-i3-user" , true );
      // For example, user MON gives MON_TMP, distinct from the MON data tablespace that
      // EntryOracleTablespaceName derives.
      getDefaults().setDefaultValue( "oracle-tablespace-temp-name" , user + "_TMP" );
   }

   protected List<String> getList() throws PssInternalException
   {
      LinkedList<String> retval = new LinkedList<String>();
      // Add temp dbf tablespaces
      EntryOracleTablespacesDetect oracleTablespacesDetect = (EntryOracleTablespacesDetect) getEntries().getFirstEntryByClass( EntryOracleTablespacesDetect.class );
      // Only names containing /temporary-tablespaces/ match; the data tablespace names under
      // /tablespaces/ are left out.
      oracleTablespacesDetect.updateResults( retval , "/temporary-tablespaces/" );

      return retval;
   }
}
