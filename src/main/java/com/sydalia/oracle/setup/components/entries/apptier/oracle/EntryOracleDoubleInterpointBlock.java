/*
 * Oracle tier form of EntryTierDoubleInterpointBlock, passing install-psoft-extension and
 * install-sap-inter-point as its two parameter names.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.setup.components.entries.tier.EntryTierDoubleInterpointBlock;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleDoubleInterpointBlock extends EntryTierDoubleInterpointBlock {

    public EntryOracleDoubleInterpointBlock(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess, "install-psoft-extension", "install-sap-inter-point");
    }
}
