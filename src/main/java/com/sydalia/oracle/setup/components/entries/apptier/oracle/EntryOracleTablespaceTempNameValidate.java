/*
 * A syntax-priority check that limits oracle-tablespace-temp-name to 30 characters, whatever way
 * the value was set.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Make sure regardless of how the tablespace name was created its valid:
 * - Not to long
 */
public class EntryOracleTablespaceTempNameValidate extends CollectionEntryNoResponse
{
   public EntryOracleTablespaceTempNameValidate( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      addScope("oracle-tablespace-temp-name");
   }

   protected CollectionEntryPriority getPriority() throws PssInternalException
   { return CollectionEntryPriority.SYNTAX ; }

   /**
    * The _TMP suffix adds four characters, so any user name longer than 26 characters makes the
    * derived default too long.
    */
   protected void execute() throws PssInternalException
   { getParameters().validateLength( "oracle-tablespace-temp-name" , true , 30 ); }

}
