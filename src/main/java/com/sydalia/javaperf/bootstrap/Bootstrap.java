/*
 * Locates the product's home directory and packs it, with an optional server ID and server home,
 * into a new BootstrapConfiguration. The search tries four sources in order and stops at the first
 * that yields a directory: the bootstrap property indepth.j2ee.server, the property
 * indepth.j2ee.home, the code-source location of BootstrapConfiguration, and the system-resource
 * URL of this class's own .class file. Every candidate is walked and checked by one shared
 * directive interpreter. That interpreter also reports, through a one-element out array, which
 * directory names the server. A single shared instance holds the BootstrapProperties that the
 * property lookups read.
 */
package com.sydalia.javaperf.bootstrap;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Arrays;

public class Bootstrap
{
    private final BootstrapTrace trace;

    /**
     * Returns the one instance built during class initialization. The constructor is private, so
     * every caller shares this object and its bootstrap properties.
     */
    public static Bootstrap getInstance()
    {
        return instance;
    }

    /**
     * Instantiate a new service instance.
     */
    private Bootstrap ()
    {
        trace = BootstrapTrace.getInstance(Bootstrap.class);
    }

    /**
     * Get the bootstrap configuration of the deployed Precise J2EE product.
     */
    public BootstrapConfiguration getBootstrapConfiguration () throws BootstrapError
    {
        // A fresh configuration has no home yet, so findIndepthJ2EEHome runs its whole search.
        BootstrapConfiguration bootstrapConfiguration = new BootstrapConfiguration();
        // This set accepts a code-source location that is a directory named classes whose parent
        // is named j2ee; e.g. /p/j2ee/classes gives /p/j2ee. Neither step has a null assertion, so
        // this path sets no server ID.
        File indepthJ2EEHome = this.findIndepthJ2EEHome(bootstrapConfiguration, Bootstrap.class, new String[][][]
        {
            {{".", "classes"}, {"..", "j2ee"}}, // Loose classes directly under the boot root path.
        });
        bootstrapConfiguration.setIndepthJ2EEHome(indepthJ2EEHome);
        return bootstrapConfiguration;
    }

    /**
     * Get a bootstrap configuration given a class of interest.
     */
    public BootstrapConfiguration getBootstrapConfiguration (Class bootstrapClass, String[][][] directives)
        throws BootstrapError
    {
        BootstrapConfiguration bootstrapConfiguration = new BootstrapConfiguration();
        // The directives reach only the code-source step, which inspects the location of
        // BootstrapConfiguration.
        File indepthJ2EEHome = this.findIndepthJ2EEHome(bootstrapConfiguration, bootstrapClass, directives);
        bootstrapConfiguration.setIndepthJ2EEHome(indepthJ2EEHome);
        return bootstrapConfiguration;
    }

    /**
     * Find IndepthJ2EE Home using only technology-independent techniques, such as code
     * source, resource URL, etc.
     */
    private File findIndepthJ2EEHome (final BootstrapConfiguration bootstrapConfiguration, final Class bootstrapClass, final String[][][] directives)
        throws BootstrapError
    {
        // If the configuration already holds a home, every search step below is skipped and only
        // canonicalization applies.
        File indepthJ2EEHome = bootstrapConfiguration.getIndepthJ2EEHome();
        try
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]{"findIndepthJ2EEHome()"});
            if (indepthJ2EEHome == null)
            {
                File out[] = new File[1];
                // Accepts a server directory whose parent is named config and whose grandparent is
                // named j2ee. E.g. /p/j2ee/config/s1 yields home /p/j2ee. The '.'-with-null step
                // sets out[0] to /p/j2ee/config/s1, so the server ID becomes s1.
                indepthJ2EEHome = this.findIndepthJ2EEHome("indepth.j2ee.server", out, new String[][]
                {
                    {".", null}, {"..", "config"}, {"..", "j2ee"},
                });
                if (indepthJ2EEHome != null && out[0] != null)
                {
                    // The server home is rebuilt as home/config/<ID>; in this property case it
                    // equals the recorded server directory.
                    bootstrapConfiguration.setServerID(out[0].getName());
                    bootstrapConfiguration.setServerHome(new File(new File(indepthJ2EEHome, "config"), bootstrapConfiguration.getServerID()));
                }
            }
            if (indepthJ2EEHome == null)
            {
                File out[] = new File[1];
                // With no directives the canonical property value itself is the home, and out[0]
                // stays null, so no server ID is set.
                indepthJ2EEHome = this.findIndepthJ2EEHome("indepth.j2ee.home", out, new String[][]
                {});
            }
            if (indepthJ2EEHome == null)
            {
                File out[] = new File[1];
                indepthJ2EEHome = this.findIndepthJ2EEHomeFromCodeSource(out, directives);
                if (indepthJ2EEHome != null && out[0] != null)
                {
                    bootstrapConfiguration.setServerID(out[0].getName());
                    bootstrapConfiguration.setServerHome(new File(new File(indepthJ2EEHome, "config"), bootstrapConfiguration.getServerID()));
                }
            }
            if (indepthJ2EEHome == null)
            {
                File out[] = new File[1];
                indepthJ2EEHome = this.findIndepthJ2EEHomeFromResource(out);
                if (indepthJ2EEHome != null && out[0] != null)
                {
                    // For the resource step out[0] is the home itself, so the server ID is the
                    // home's own name. E.g. /p/j2ee/lib/boot.jar gives ID j2ee and server home
                    // /p/j2ee/config/j2ee.
                    bootstrapConfiguration.setServerID(out[0].getName());
                    bootstrapConfiguration.setServerHome(new File(new File(indepthJ2EEHome, "config"), bootstrapConfiguration.getServerID()));
                }
            }
            this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"indepthJ2EEHome", indepthJ2EEHome});
            if (indepthJ2EEHome != null)
            {
                try
                {
                    // Resolves '.' and '..' segments. If this fails, a warning is logged and the
                    // uncanonical path is returned rather than null.
                    indepthJ2EEHome = indepthJ2EEHome.getCanonicalFile();
                }
                catch (IOException cause)
                {
                    this.trace.log(BootstrapTraceLevel.WARNING, "error.file.canonicalConversionFailed", cause, indepthJ2EEHome);
                }
            }
        }
        finally
        {
            // The finally block pairs each enter trace with a leave trace, even when a
            // BootstrapError propagates.
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]{"findIndepthJ2EEHome()"});
        }
        return indepthJ2EEHome;
    }

    /**
     * Find IndepthJ2EE Home using a bootstrap property.
     */
    private File findIndepthJ2EEHome (final String name, final File[] out, final String[][] directives)
        throws BootstrapError
    {
        File indepthJ2EEHome = null;
        try
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]{"findIndepthJ2EEHome(String,File[],String[][])", "name", name, "directives", toString(directives)});
            // A missing property leaves the result null, and the caller falls through to the next
            // strategy.
            final String path = this.bootstrapProperties.getProperty(name);
            if (path != null)
            {
                // Canonicalizing first lets '..' steps climb real parents even when the value is
                // relative, such as ".". An IOException here is logged at debug level and also
                // yields null.
                final File pathFile = (new File(path)).getCanonicalFile();
                indepthJ2EEHome = this.findIndepthJ2EEHome(pathFile, out, directives);
            }
        }
        catch (final IOException ignored)
        {
            this.trace.log(BootstrapTraceLevel.DEBUG, "error.ignored", ignored);
        }
        finally
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]{"findIndepthJ2EEHome(String,File[],String[][])", "return", indepthJ2EEHome});
        }
        return indepthJ2EEHome;
    }

    /**
     * Find IndepthJ2EE Home from the code source's URL.
     */
    private File findIndepthJ2EEHomeFromCodeSource (final File[] out, final String directives[][][])
        throws BootstrapError
    {
        File indepthJ2EEHome = null;
        try
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]{"findIndepthJ2EEHomeFromCodeSource()"});
            // A missing domain, code source or location, or a location that is not a file: URL,
            // leaves the result null.
            final ProtectionDomain domain = BootstrapConfiguration.class.getProtectionDomain();
            if (domain != null)
            {
                final CodeSource codesource = domain.getCodeSource();
                this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"codesource", codesource});
                if (codesource != null)
                {
                    final URL location = codesource.getLocation();
                    this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"location", location});
                    if (location != null)
                    {
                        final String uri = String.valueOf(location);
                        if (uri.startsWith("file:"))
                        {
                            // Drops the five-character file: prefix and URL-decodes the rest, so
                            // file:/opt/a%20b/classes/ becomes /opt/a b/classes/.
                            final File indepthJ2EEBootJARFile = new File(this.decode(uri.substring(5)));
                            this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"indepthJ2EEBootJARFile", indepthJ2EEBootJARFile});
                            if (indepthJ2EEBootJARFile != null)
                            {
                                // Try each directive set until one yields a home.
                                int i = 0;
                                // Stops at the first set that yields a non-null home. A failing
                                // set never writes out, so out[0] comes from the set that
                                // succeeded.
                                for (; indepthJ2EEHome == null && i < directives.length; ++i)
                                {
                                    indepthJ2EEHome = this.findIndepthJ2EEHome(indepthJ2EEBootJARFile, out, directives[i]);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]{"findIndepthJ2EEHomeFromCodeSource()", "return", indepthJ2EEHome});
        }
        return indepthJ2EEHome;
    }

    private String decode (final String string)
    {
        // The single-argument URLDecoder.decode decodes with the platform default charset and also
        // turns '+' into a space.
        return URLDecoder.decode(string);
    }

    /**
     * Find IndepthJ2EE Home from this class's class resource URL.
     */
    private File findIndepthJ2EEHomeFromResource (final File[] out)
        throws BootstrapError
    {
        File indepthJ2EEHome = null;
        try
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]{"findIndepthJ2EEHomeFromResource()"});
            // Looks up com/sydalia/javaperf/bootstrap/Bootstrap.class through the system class
            // loader. If it is not on the system class path, the URL is null and no home is found.
            final URL location = ClassLoader.getSystemResource(Bootstrap.class.getName().replace('.', '/') + ".class");
            this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"location", location});
            if (location != null)
            {
                File indepthJ2EEBootJARFile;
                String[][] directives;
                final String uri = String.valueOf(location);
                if (uri.startsWith("file:"))
                {
                    // Climb from the class file up past its package directories.
                    indepthJ2EEBootJARFile = new File(this.decode(uri.substring(5)));
                    // Five steps go from Bootstrap.class up past bootstrap, javaperf, sydalia and
                    // com to the class root, e.g. /p/j2ee/classes.
                    indepthJ2EEBootJARFile = indepthJ2EEBootJARFile.getParentFile();
                    indepthJ2EEBootJARFile = indepthJ2EEBootJARFile.getParentFile();
                    indepthJ2EEBootJARFile = indepthJ2EEBootJARFile.getParentFile();
                    indepthJ2EEBootJARFile = indepthJ2EEBootJARFile.getParentFile();
                    indepthJ2EEBootJARFile = indepthJ2EEBootJARFile.getParentFile();
                    // The class root must be named classes. Its parent becomes both the home and,
                    // through the null assertion, out[0].
                    directives = new String[][]
                    {
                        {".", "classes"}, {"..", null},
                    };
                }
                else
                {
                    // Any scheme other than file: or jar:file: gives no home.
                    if (!uri.startsWith("jar:file:"))
                    {
                        return indepthJ2EEHome;
                    }
                    // The '!' separates the JAR path from the entry inside it; a URL without one
                    // gives no home.
                    final int indexOfBang = uri.indexOf("!");
                    if (indexOfBang < 0)
                    {
                        return indepthJ2EEHome;
                    }
                    // Skips the nine-character jar:file: prefix, so
                    // jar:file:/p/j2ee/lib/boot.jar!/com/... gives /p/j2ee/lib/boot.jar.
                    indepthJ2EEBootJARFile = new File(this.decode(uri.substring(9, indexOfBang)));
                    // The JAR must sit in a directory named lib. That directory's parent is both
                    // the home and out[0].
                    directives = new String[][]
                    {
                        {"..", "lib"}, {"..", null},
                    };
                }
                this.trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]{"indepthJ2EEBootJARFile", indepthJ2EEBootJARFile});
                if (indepthJ2EEBootJARFile == null)
                {
                    return indepthJ2EEHome;
                }
                if (indepthJ2EEHome == null)
                {
                    indepthJ2EEHome = this.findIndepthJ2EEHome(indepthJ2EEBootJARFile, out, directives);
                }
            }
        }
        finally
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]{"findIndepthJ2EEHomeFromResource()", "return", indepthJ2EEHome});
        }
        return indepthJ2EEHome;
    }

    /**
     * Applies each directive as a traversal ("." or "..", or a child name) followed by an
     * optional assertion on the resulting file name; returns null if an assertion fails.
     */
    private File findIndepthJ2EEHome (File file, final File[] out, final String[][] directives)
        throws BootstrapError
    {
        // Records the directory reached by the first step whose assertion is null. It is copied to
        // out[0] only if every assertion passes.
        File outFile = null;
        try
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]{"findIndepthJ2EEHome(File,File[],String[][])", "file", file, "directives", toString(directives)});
            final int directiveCount = (directives != null) ? directives.length : 0;
            for (int idirective = 0; idirective < directiveCount; ++idirective)
            {
                final String[] directive = directives[idirective];
                // Null or empty directives are skipped without moving.
                final int length = (directive != null) ? directive.length : 0;
                if (length >= 1)
                {
                    final File before = file;
                    String traversal = directive[0];
                    // '..' moves to the parent, '.' or null stays put, and any other string
                    // descends into that child. E.g. {"..","config"} from /p/j2ee/config/s1
                    // reaches /p/j2ee/config and checks that its name is config.
                    if ("..".equals(traversal))
                    {
                        file = file.getParentFile();
                    }
                    else if (null != traversal && !".".equals(traversal))
                    {
                        file = new File(file, traversal);
                    }
                    this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]{"traversal", traversal, "before", before, "after", file, "out[0]", outFile});
                    String assertion = (length >= 2) ? directive[1] : null;
                    if (assertion != null)
                    {
                        if (!assertion.equals(file.getName()))
                        {
                            // A name mismatch aborts at once, returning null and leaving out
                            // untouched so the caller can try another set.
                            return null;
                        }
                    }
                    else if (assertion == null && outFile == null)
                    {
                        outFile = file;
                    }
                    this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]{"traversal", traversal, "before", before, "after", file, "out[0]", outFile});
                }
            }
            // With no directives the input file is returned unchanged and out[0] is set to null.
            if (out != null && out.length >= 1)
            {
                out[0] = outFile;
            }
        }
        finally
        {
            this.trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]{"findIndepthJ2EEHome(File,File[],String[][])", "return", file, "out[0]", outFile});
        }
        return file;
    }

    /**
     * Formats directives for tracing, e.g. {{".",null},{"..","config"}} becomes [[., null], [..,
     * config]]; a null row prints as [].
     */
    private String toString (final String[][] array)
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        String separator = "";
        final int length = (array != null) ? array.length : 0;
        for (int i = 0; i < length; ++i)
        {
            buffer.append(separator);
            separator = ", ";
            final String[] subarray = array[i];
            if (subarray != null)
            {
                buffer.append(Arrays.asList(subarray));
            }
            else
            {
                buffer.append("[]");
            }
        }
        buffer.append("]");
        return String.valueOf(buffer);
    }

    public BootstrapProperties getBootstrapProperties ()
    {
        return this.bootstrapProperties;
    }

    /**
     * Read by the property lookups and handed out through getBootstrapProperties.
     */
    private final BootstrapProperties bootstrapProperties = new BootstrapProperties();

    /**
     * Built once at class initialization, which runs the private constructor and its
     * BootstrapTrace lookup.
     */
    private static final Bootstrap instance = new Bootstrap();
}
