/*
 * A syntax-priority check that install-psoft-extension, its only scope, holds a boolean value; the
 * entry itself shows no prompt.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSyntaxAddonPeoplesoft extends CollectionEntryNoResponse
{

   public EntryOracleSyntaxAddonPeoplesoft( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      this.addScope("install-psoft-extension");
   }

   protected CollectionEntryPriority getPriority() throws PssInternalException
   { return CollectionEntryPriority.SYNTAX; }

   /**
    * Validation problems are reported through the parameters object.
    */
   protected void execute() throws PssInternalException
   { this.getParameters().validateBoolean( "install-psoft-extension" , true ); }

}
