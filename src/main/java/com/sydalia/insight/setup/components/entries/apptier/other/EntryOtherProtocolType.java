/*
 * Builds a selection table of protocol types for the other-protocol-type field, one row per type
 * from FactoryOtherProtocolType pairing the type's code with its display text in the UI language
 * taken from the current parameters. When the defaults carry a protocol code, handleDefaults looks
 * the type up by that code and stores its display text as the default for
 * other-protocol-type-display. The code column is the value that later entries read from
 * other-protocol-type.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.types.protocoltype.FactoryOtherProtocolType;
import com.sydalia.insight.setup.components.types.protocoltype.OtherProtocolType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class EntryOtherProtocolType extends CollectionEntryDetectTable
{
  public EntryOtherProtocolType(SetupProcess setupProcess) throws PssInternalException
  {
    super(setupProcess);
  }

  @Override
  protected String getRequiredField() throws PssInternalException
  {
    return "other-protocol-type";
  }

  @Override
  protected void buildTable() throws PssInternalException
  {
    // The first name is the key column and must stay equal to getRequiredField; the second is the
    // same display key that handleDefaults fills.
    setNames("other-protocol-type", "other-protocol-type-display");

    // The language comes from the current parameters, so row text follows the user's UI language.
    UiLanguage uiLanguage = new UiLanguage(getParameters());
    for (OtherProtocolType protocol : new FactoryOtherProtocolType().getAllTypes())
    {
      addRow(protocol.getCode(), protocol.getResourceText(uiLanguage));
    }
  }

  @Override
  protected void handleDefaults() throws PssInternalException
  {
    UiLanguage uiLanguage = new UiLanguage(getParameters());
    String code = getDefaults().getParameterValue("other-protocol-type");
    // With no default code, the display default is left as it was.
    if (code != null)
    {
      String res = new FactoryOtherProtocolType().getByName(code).getResourceText(uiLanguage);
      getDefaults().setDefaultValue("other-protocol-type-display", res);
    }
  }

  /**
   * Returning true lets the user change the selected protocol after it was detected.
   */
  @Override
  protected boolean isAllowEditChange() throws PssInternalException
  {
    return true;
  }
}
