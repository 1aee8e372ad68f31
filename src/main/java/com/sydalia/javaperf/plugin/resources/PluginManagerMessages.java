/*
 * Supplies the English texts for the plug-in manager and launcher as a ListResourceBundle, where
 * each entry pairs a lookup key with a text. The texts range from the multi-line usage help to
 * error and option messages. They carry numbered placeholders such as {0} and {1} for values the
 * caller fills in. A quoted name is written with doubled single quotes, which
 * java.text.MessageFormat renders as one quote. The bundle machinery reads the whole table through
 * getContents and then serves lookups by key.
 */
package com.sydalia.javaperf.plugin.resources;

import java.util.ListResourceBundle;

/**
 * Plugin manager messages.
 */

public class PluginManagerMessages extends ListResourceBundle
{
    /**
     * Called by ListResourceBundle to build its key-to-text lookup. It returns the shared static
     * table itself rather than a copy, so every instance sees the same rows and a caller must not
     * alter them.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is a two-element {key, text} pair, and the key is the string callers pass to the
     * bundle's getString. If a key were repeated, only one of its texts would stay reachable. In
     * the usage text, {0} names the environment variable and {1} the path it must contain, so a
     * caller formatting it must pass both values in that order.
     */
    private static final Object[][] contents = new Object[][]
    {
        {
            "usage",
            "usage:\n" +
            "   java [<java-option> ...] com.sydalia.javaperf.launcher.Launcher \\\n" +
            "       [<option> ...] <main-class> [<argument> ...]\n     (to execute a class)\n" +
            "or java [<java-option> ...] com.sydalia.javaperf.launcher.Launcher \\\n" +
            "       [<option> ...] -jar <jar> [<argument> ...]\n     (to execute a jar file)\n" +
            "\n" +
            "usage (Apache JServ):\n" +
            "   java [<java-option> ...] com.sydalia.javaperf.launcher.JServLauncher \\\n" +
            "       [<option> ...] <properties-file> [<argument> ...]\n     (to launch Apache JServ [preferred form])\n" +
            "or java [<java-option> ...] com.sydalia.javaperf.launcher.Launcher \\\n" +
            "       [<option> ...] <properties-file> org.apache.jserv.JServ [<argument> ...]\n" +
            "     (to launch Apache JServ [deprecated form])\n" +
            "\n" +
            "where\n" +
            "<java-option>\n"+
            "  is a Java(tm) launcher option,\n" +
            "\n" +
            "<option> is one of\n" +
            "  -D<name>=<value>  set system property\n" +
            "\n" +
            "required environment variables:\n" +
            "  {0}   must include {1}\n"                +
            "\n" +
            "required Java(tm) system properties:\n" +
            "  indepth.j2ee.server   specifies the Precise for J2EE server\n" +
            "                        configuration path\n"
        },
        {
            "error.unexpected",
                "An unexpected internal error has occurred."
        },
        {
            "error.ignored",
                "An unexpected internal error has occurred."
        },
        {
            "error.file.canonicalConversionFailed",
                "This path could not be converted to canonical form:\n" +
                "\n" +
                "  {1}"
        },
        {
            "error.file.fileNotFound",
                "This file could not be found:\n" +
                "\n" +
                "  {0}"
        },
        {
            "error.file.urlConversionFailed",
                "This path could not be converted to a URL:\n" +
                "\n" +
                "  {0}"
        },
        {
            "error.file.couldNotClose",
                "Could not close ''{0}''."
        },
        {
            "error.env.path",
            "Could not load a required library ({0}).\n" +
            "Check that the {1} environment variable\n" +
            "or the java.library.path Java(tm) system property includes this path:\n" +
            "\n" +
            "  {2}"
        },
        {
            "error.env.indepthJ2EEHome",
            "The Precise for J2EE home directory could not be determined.\n" +
            "Use the indepth.j2ee.server system property\n" +
            "to set the Precise for J2EE server configuration path."
        },
        {
            "error.env.indepthJ2EELibHome",
                "The Precise for J2EE ''lib'' path could not be determined."
        },
        {
            "error.env.indepthJ2EEBootJARFile",
                "The location of the ''indepthj2eeboot.jar'' file could not be determined\n" +
                "or was not found under the Precise for J2EE ''lib'' path:\n" +
                "\n" +
                "  {0}"
        },
        {
            "error.env.indepthJ2EEBootJARURL",
                "The location of the ''indepthj2eeboot.jar'' file could not be determined\n" +
                "or was not found under the Precise for J2EE ''lib'' path:\n" +
                "\n" +
                "  {0}"
        },
        {
            "launcher.option.unrecognized",
            "Unrecognized option ''{0}''.\n" +
            "Check the placement of the Precise for J2EE launcher class\n" +
            "and ensure that it is possitioned before the main class."
        }
    };
}
