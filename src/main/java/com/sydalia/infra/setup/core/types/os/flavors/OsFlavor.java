/*
 * Base type for OS flavors, where each flavor supplies its own script conventions: path, command
 * and classpath separators, line ending, file extensions, comment marker and package name. The
 * code doubles as the name stored in the database, and resource text uses the prefix
 * "IN_OS_FLAVOR_".
 */
package com.sydalia.infra.setup.core.types.os.flavors;

import com.sydalia.shared.util.collection.Code;

public abstract class OsFlavor extends Code {

    public OsFlavor(String code) {
        super(code);
    }
    /**
     * Final, so that the database name always equals the code that FactoryOsFlavor uses as its
     * lookup key.
     */
    public final String getDbName(){
        return getCode();
    }

    public abstract String getPackageName();
    public abstract String getScriptExtension();
    public abstract String getBinaryExtension();
    public abstract String getPathSeparator();
    public abstract String getCommandSeparator();
    public abstract String getNewLine();
    public abstract String getJarsSeparator();
    public abstract String getScriptComment();

    @Override
    protected String getResourceTextPrefix() {
        return "IN_OS_FLAVOR_";
    }

}
