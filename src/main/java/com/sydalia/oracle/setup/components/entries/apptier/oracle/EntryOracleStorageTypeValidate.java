/*
 * A syntax-priority check that install-storage-type holds either the empty string or the Oracle
 * cross-point installation code. These are the two values EntryOracleStorageType can produce.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class EntryOracleStorageTypeValidate extends CollectionEntryNoResponse
{
   public EntryOracleStorageTypeValidate( SetupProcess setupProcess ) throws PssInternalException
   {
      super( setupProcess );
      this.addScope("install-storage-type");
   }

   protected CollectionEntryPriority getPriority() throws PssInternalException
   { return CollectionEntryPriority.SYNTAX; }

   protected void execute() throws PssInternalException
   {
      LinkedList<String> list = new LinkedList<>();
      // The empty string stays in the list because it is the default that EntryOracleStorageType
      // sets; without it, an untouched default would fail validation.
      list.add( "" );
      list.add( RegisteredProductOracle.INSTALLATION_CROSS_POINT.getCode() );
      this.getParameters().validateCollection( "install-storage-type" , true , list , true );
   }
}
