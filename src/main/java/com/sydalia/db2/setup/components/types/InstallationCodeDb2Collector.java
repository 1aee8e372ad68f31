/*
 * Installation code UDCOL for the DB2 collector, reported as always connected to an instance.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeDb2Collector extends InstallationCode {
    public InstallationCodeDb2Collector() {
        super("UDCOL");
    }

    @Override
    public boolean isAlwaysConnectedToInstance() {
        return true;
    }
}
