/*
 * Offers the install-storage-type field as a table with a single selectable row: the cross-point
 * installation code of the Oracle product, shown with its localized display text. The default is
 * the empty string, and the field stays editable. EntryOracleStorageTypeValidate accepts these two
 * values.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;

public class EntryOracleStorageType extends CollectionEntryDetectTable
{
   public EntryOracleStorageType( SetupProcess setupProcess ) throws PssInternalException
   { super( setupProcess ); }

   protected String getRequiredField() throws PssInternalException
   { return "install-storage-type"; }

   protected boolean isAllowEditChange() throws PssInternalException
   { return true; }

   protected void handleDefaults() throws PssInternalException
   { getDefaults().setDefaultValue( getRequiredField() , "" ); }

   protected void buildTable() throws PssInternalException
   {
      // The value column is the field itself, and the display column is the field name with
      // -display appended.
      setNames( getRequiredField() , getRequiredField() + "-display" );

      UiMessageConstants constants = new UiMessageConstants( new UiLanguage( getParameters() ));
      String prefix = RegisteredProductOracle.INSTALLATION_CROSS_POINT.getCode();

      // The display key is the code plus -display, looked up in the language built from the
      // current parameters.
      addRow( prefix , constants.getConstant( prefix + "-display" ));
   }
}
