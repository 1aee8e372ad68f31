/*
 * Supplies the text for oracle-dba-user-text from a UI message. The message id depends on whether
 * the collector uses a manual schema.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectOneField;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.installers.InstallerOracleCollector;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;

public class EntryOracleDbaUserText extends CollectionEntryDetectOneField {

    public EntryOracleDbaUserText(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
    }

    @Override
    protected String getRequiredField() throws PssInternalException {
        return "oracle-dba-user-text";
    }

    /**
     * The field's value is computed text, built on each call rather than entered.
     */
    @Override
    protected String getValue() throws PssInternalException {
        int id;

        // message ids of the manual-schema and the regular dba description
        if (InstallerOracleCollector.isManualSchema(getSetupProcess())) {
            id = 11193;
        } else {
            id = 11192;
        }

        // The message text is resolved in the language taken from the setup parameters.
        return new UiMessage(id, "dba description").getText(new UiLanguage(getParameters()), false);
    }
}
