/*
 * Installation code "FP", which reports that it is not always connected to an instance.
 */
package com.sydalia.infra.setup.core.types;

public class InstallationCodeFocal extends InstallationCode{

    public InstallationCodeFocal() {
        super("FP");
    }

    @Override
    public boolean isAlwaysConnectedToInstance() {
        return false;
    }

}
