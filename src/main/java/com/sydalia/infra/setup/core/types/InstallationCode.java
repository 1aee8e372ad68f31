/*
 * Base type for installation codes, where each subclass says whether it is always connected to an
 * instance. The shared FOCAL instance carries the code "FP". By default there is no technology
 * code and the resource-text prefix is empty.
 */
package com.sydalia.infra.setup.core.types;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class InstallationCode extends Code{

    public static final InstallationCodeFocal FOCAL = new InstallationCodeFocal();

    public abstract boolean isAlwaysConnectedToInstance();

    public InstallationCode(String code) {
        super(code);
    }

    @Override
    protected String getResourceTextPrefix() {
        return "";
    }

    /**
     * Returns null unless a subclass overrides it, so callers must handle a missing technology.
     */
    public TechnologyCode getTechnologyCode() throws PssInternalException {
        return null;
    }

}
