/*
 * Setup entry offering oracle-history-size as a table with one row for every OracleHistorySize
 * type. Each row pairs a code with its text in the setup language. The default is
 * OracleHistorySize4, and the entry returns true from isAllowEditChange.
 * EntryOracleHistorySizeValidate and EntryOracleHistorySizeVerify then check the chosen value.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectTable;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.types.historysize.FactoryOracleHistorySize;
import com.sydalia.oracle.setup.components.types.historysize.OracleHistorySize;
import com.sydalia.oracle.setup.components.types.historysize.OracleHistorySize4;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

public class EntryOracleHistorySizeDetect extends CollectionEntryDetectTable {

    public EntryOracleHistorySizeDetect(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-history-size";
    }

    @Override
    protected boolean isAllowEditChange() throws PssInternalException {
        return true;
    }

    @Override
    protected void handleDefaults() throws PssInternalException {
        getDefaults().setDefaultValue("oracle-history-size", new OracleHistorySize4());
    }

    @Override
    protected void buildTable() throws PssInternalException {
        UiLanguage language = new UiLanguage(getParameters());

        // Column names are the field itself and the field with -display appended, pairing each
        // code with its display text.
        setNames(getRequiredField(), getRequiredField() + "-display");

        // Rows follow the order getAllTypes returns, using a new factory on each build.
        for (OracleHistorySize historySize : new FactoryOracleHistorySize().getAllTypes()) {
            addRow(historySize.getCode(), historySize.getResourceText(language));
        }
    }
}
