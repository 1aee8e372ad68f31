/*
 * Declares the SAP collector installation code "SPCOL", which is not always tied to a database
 * instance.
 */
package com.sydalia.sap.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeSapCollector extends InstallationCode
{
    public InstallationCodeSapCollector() {
        super("SPCOL");
    }

    @Override
    public boolean isAlwaysConnectedToInstance() {
        return false;
    }


}
