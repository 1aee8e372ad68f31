/*
 * Installation code UDSYC, the only one of the four DB2 installation codes that reports it is not
 * always connected to an instance.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeDb2SymmetricCollector extends InstallationCode {

    public InstallationCodeDb2SymmetricCollector() {
        super("UDSYC");
    }

    @Override
    public boolean isAlwaysConnectedToInstance() {
        return false;
    }

}
