/*
 * Installation code with a caller-given code, which always reports that it is connected to an
 * instance.
 */
package com.sydalia.infra.setup.core.types;

public class InstallationCodeSdk extends InstallationCode{

    public InstallationCodeSdk(String code) {
        super(code);
    }

    @Override
    public boolean isAlwaysConnectedToInstance() {
        return true;
    }

}
