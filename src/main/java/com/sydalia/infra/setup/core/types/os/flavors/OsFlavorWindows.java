/*
 * Windows conventions: package "WIN", "bat" scripts, ".exe" binaries, backslash paths, "&" between
 * commands, CRLF line endings, ";" between jars and "rem " comments.
 */
package com.sydalia.infra.setup.core.types.os.flavors;

public class OsFlavorWindows extends OsFlavor {

	public OsFlavorWindows() {
		super("Windows");
	}
    @Override
    public String getPackageName() {
        return "WIN";
    }
    @Override
    public String getScriptExtension() {
        return "bat";
    }
    @Override
    public String getBinaryExtension() {
        // Unlike the script extension, this one includes its leading dot.
        return ".exe";
    }
    @Override
    public String getPathSeparator() {
        return "\\";
    }
    @Override
    public String getCommandSeparator() {
        // "&" runs the next command on the same line.
        return "&";
    }
    @Override
    public String getNewLine() {
        return "\r\n";
    }
    @Override
    public String getJarsSeparator() {
        return ";";
    }
    @Override 
    public String getScriptComment() {
        // The trailing space is part of the value, so comment text can be appended directly.
        return "rem ";
    }
}
