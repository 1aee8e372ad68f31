/*
 * Fallback flavor "Other", which has no package name and returns an empty string for every
 * separator, extension, line ending and comment marker.
 */
package com.sydalia.infra.setup.core.types.os.flavors;

public class OsFlavorOther extends OsFlavor {

    public OsFlavorOther() {
        super("Other");
    }

    @Override
    public String getPackageName() {
        // This is the only flavor that returns null here instead of a string, so callers must
        // check for null.
        return null;
    }
    @Override
    public String getBinaryExtension() {
        return "";
    }
    @Override
    public String getScriptExtension() {
        return "";
    }
    @Override
    public String getPathSeparator() {
        return "";
    }
    @Override
    public String getCommandSeparator() {
        return "";
    }
    @Override
    public String getNewLine() {
        return "";
    }
    @Override
    public String getJarsSeparator() {
        return "";
    }
    @Override
    public String getScriptComment() {
        return "";
    }
}
