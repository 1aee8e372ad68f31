/*
 * Unix conventions: package "UNIX", "sh" scripts, "/" paths, ";" between commands, "\n" line
 * endings, ":" between jars and "#" comments.
 */
package com.sydalia.infra.setup.core.types.os.flavors;

public class OsFlavorUnix extends OsFlavor {

	public OsFlavorUnix() {
		super("Unix");
	}
    @Override
    public String getPackageName() {
        return "UNIX";
    }
    @Override
    public String getScriptExtension() {
        // Given without a leading dot, so callers must add the dot when building a file name.
        return "sh";
    }
    @Override
    public String getBinaryExtension() {
        // Unix binaries have no extension, so an empty string is appended.
        return "";
    }
    @Override
    public String getPathSeparator() {
        return "/";
    }
    @Override
    public String getCommandSeparator() {
        return ";";
    }
    @Override
    public String getNewLine() {
        return "\n";
    }
    @Override
    public String getJarsSeparator() {
        return ":";
    }
    public String getScriptComment() {
        return "#";
    }
}
