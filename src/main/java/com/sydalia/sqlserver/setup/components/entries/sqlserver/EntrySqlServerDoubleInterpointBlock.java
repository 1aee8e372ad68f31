/*
 * Tier entry that reuses the parent's double-interpoint block. It passes only the two keys
 * install-psoft-extension and install-sap-inter-point; everything else comes from the parent.
 */
package com.sydalia.sqlserver.setup.components.entries.sqlserver;

import com.sydalia.infra.setup.components.entries.tier.EntryTierDoubleInterpointBlock;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntrySqlServerDoubleInterpointBlock extends EntryTierDoubleInterpointBlock
{
    public EntrySqlServerDoubleInterpointBlock(SetupProcess setupProcess) throws PssInternalException
    {
        super(setupProcess, "install-psoft-extension", "install-sap-inter-point");
    }
}
