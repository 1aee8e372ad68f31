/*
 * Defines a base URLClassLoader that searches its own jar and directory URLs before its parent,
 * and that notifies registered listeners once the runtime configuration reports it is initialized.
 * loadClass checks classes already defined here, then asks the bootstrap loader for java.* names
 * through a method found by reflection, then reads the class file from this loader's own URLs and
 * defines it with package sealing checks, and only then falls back to the usual delegation of
 * URLClassLoader. Subclasses add URLs through the addExtension methods, which skip URLs already
 * present. Package lookup and definition share the packages map and the definePackage flag, both
 * guarded by the lock on that map.
 */
package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.plugin.NonInstrumentableClassLoader;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.trace.TraceTrace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public abstract class IntegrationClassLoader extends URLClassLoader implements NonInstrumentableClassLoader {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static void addIntegrationClassLoaderListener(IntegrationClassLoaderListener listener) {
        // Registration and notification share this lock, so a listener cannot be notified twice by
        // racing with fireClassLoadersAvailable; the initialized set records which listeners have
        // already been told.
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }

            // A listener added after the configuration is already initialized is called at once,
            // because fireClassLoadersAvailable may already have run; the call happens while the
            // lock is held and, unlike in fireClassLoadersAvailable, an exception from it reaches
            // the caller.
            if (RuntimeConfiguration.getInstance().isInitialized() && !initialized.contains(listener)) {
                initialized.add(listener);

                listener.classLoadersAvailable();
            }
        }
    }

    /**
     * Removing a listener also clears its initialized mark, so adding it again later notifies it
     * again if the configuration is initialized.
     */
    public static void removeIntegrationClassLoaderListener(IntegrationClassLoaderListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            initialized.remove(listener);
        }
    }

  // Package private methods ---------------------------------------------------

    static void fireClassLoadersAvailable() {
        synchronized (listeners) {
            // Iterates a copy so a callback can add or remove listeners without breaking the
            // iteration; the lock is reentrant, so such calls from the same thread do not block.
            Iterator listenerIterator = new ArrayList(listeners).iterator();

            while (listenerIterator.hasNext()) {
                IntegrationClassLoaderListener listener = (IntegrationClassLoaderListener) listenerIterator.next();

                // Each listener hears the event at most once while it stays registered, even
                // though RuntimeConfiguration.reload calls this on every reload.
                if (initialized.contains(listener)) {
                    continue;
                }

                initialized.add(listener);

                // A failing listener is logged and skipped, so the remaining listeners are still
                // notified.
                try {
                    listener.classLoadersAvailable();
                } catch (Throwable ignored) {
                    TraceTrace.ignored(null, ignored);
                }
            }
        }
    }

  // ---------------------------------------------------------------------------
  //  Instance Variables
  // ---------------------------------------------------------------------------

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    IntegrationClassLoader(ClassLoader parent) {
        // Starts with no URLs; subclasses add their directories once this constructor returns.
        super(new URL[0], parent);

        getURLs();
    }

  // ---------------------------------------------------------------------------
  //  Extension Methods
  // ---------------------------------------------------------------------------

    protected void addExtensionDirs(File[] extensionDirs) {
        // A null array adds nothing.
        if (extensionDirs == null) {
            return;
        }

        // One set of existing URLs is built up front and shared across all directories, so the
        // same URL found twice in the batch is added only once.
        Set urls = new HashSet(Arrays.asList(getURLs()));
        Iterator extensionDirIterator = Arrays.asList(extensionDirs).iterator();

        while (extensionDirIterator.hasNext()) {
            addExtensionDir((File) extensionDirIterator.next(), urls);
        }
    }

    protected void addExtensionDir(File extensionDir) {
        if (extensionDir == null) {
            return;
        }

        Set urls = new HashSet(Arrays.asList(getURLs()));

        addExtensionDir(extensionDir, urls);
    }

    /**
     * Adds every entry the directory lists, files and subdirectories alike, with no filtering by
     * name; urls is updated in place so later entries in the same batch see the additions.
     */
    protected void addExtensionDir(File extensionDir, Set urls) {
        File files[] = extensionDir.listFiles();

        // listFiles gives null when the path is not a directory or cannot be read, so such a
        // directory adds nothing.
        if (files == null) {
            return;
        }

        Iterator fileIterator = Arrays.asList(files).iterator();

        while (fileIterator.hasNext()) {
            addExtension((File) fileIterator.next(), urls);
        }
    }

    protected void addExtension(File dir, String name) {
        addExtension(new File(dir, name));
    }

    protected void addExtension(File extension) {
        Set urls = new HashSet(Arrays.asList(getURLs()));

        addExtension(extension, urls);
    }

    /**
     * File.toURL gives a directory URL a trailing slash only when the directory exists; any
     * failure is logged and this entry is skipped rather than stopping the batch.
     */
    private void addExtension(File extension, Set urls) {
        try {
            URL url = extension.toURL();

            if (!urls.contains(url)) {
                urls.add(url);

                addURL(url);
            }
        } catch (Throwable unexpected) {
            TraceTrace.unexpected(this, unexpected);
        }
    }

    /**
     * Same duplicate check as the File form, but errors from addURL are not caught here.
     */
    protected void addExtension(URL url) {
        Set urls = new HashSet(Arrays.asList(getURLs()));

        if (!urls.contains(url)) {
            urls.add(url);

            addURL(url);
        }
    }

    /**
     * Answers from the single shared runtime configuration, so every loader of this kind gives the
     * same answer.
     */
    public boolean isInitialized() {
        return ((RuntimeConfiguration.getInstance()).isInitialized());
    }

  // ---------------------------------------------------------------------------
  //  ClassLoader Methods
  // ---------------------------------------------------------------------------

  // java.lang.ClassLoader -----------------------------------------------------

    protected Package getPackage(String packageName) {
        // While definePackage is set, answers only from the packages this loader has defined and
        // never asks parent loaders, so a package known only to a parent counts as undefined here.
        synchronized (packages) {
            if (definePackage)
                return ((Package) packages.get(packageName));

            return super.getPackage(packageName);
        }
    }

    protected Package definePackage(String packageName, String specificationTitle,
        String specificationVersion, String specificationVendor, String implementationTitle, String implementationVersion,
        String implementationVendor, URL sealBase) {
        synchronized (packages) {
            // Saves and restores the flag rather than clearing it, because defineClass may already
            // have it set; restoring in finally keeps it right if super.definePackage throws.
            boolean definePackageOld = definePackage;

            definePackage = true;

            try {
                Package pkg = super.definePackage(packageName, specificationTitle, specificationVersion, specificationVendor,
                        implementationTitle, implementationVersion, implementationVendor, sealBase);

                // The URLClassLoader overload that takes a Manifest also ends up in this method,
                // so packages defined from a manifest are recorded too, which is what getPackage
                // reads while the flag is set.
                packages.put(packageName, pkg);

                return pkg;
            } finally {
                definePackage = definePackageOld;
            }
        }
    }

    /**
     * Turns every entry of the ps folder under the cache directory into a URL, in listFiles order;
     * a missing folder is logged and gives an empty array.
     */
    protected URL[] getI3PSCacheURLs() {
        File i3CacheDir = new File(getI3CacheDir(), "ps");

        if ((i3CacheDir == null) || !i3CacheDir.isDirectory()) {
            TraceTrace.log("i3cache dir is invalid: " + System.getProperty("indepth.j2ee.home"));
        }

        List javaCacheURLs = new ArrayList();
        File files[] = i3CacheDir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which yields zero entries.
        int fileCount = ((files != null) ? files.length : 0);

        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
            try {
                javaCacheURLs.add(files[fileIndex].toURL());
            } catch (MalformedURLException unexpected) {
                TraceTrace.unexpected(this, unexpected);
            }
        }

        return ((URL[]) javaCacheURLs.toArray(new URL[0]));
    }

    /**
     * Same as getI3PSCacheURLs, but for the lib folder under the cache directory.
     */
    protected URL[] getI3LIBCacheURLs() {
        File i3CacheDir = new File(getI3CacheDir(), "lib");

        if ((i3CacheDir == null) || !i3CacheDir.isDirectory()) {
            TraceTrace.log("i3cache dir is invalid: " + System.getProperty("indepth.j2ee.home"));
        }

        List javaCacheURLs = new ArrayList();
        File files[] = i3CacheDir.listFiles();
        int fileCount = ((files != null) ? files.length : 0);

        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
            try {
                javaCacheURLs.add(files[fileIndex].toURL());
            } catch (MalformedURLException unexpected) {
                TraceTrace.unexpected(this, unexpected);
            }
        }

        return ((URL[]) javaCacheURLs.toArray(new URL[0]));
    }

    /**
     * Prefers the home resolved by RuntimeConfiguration and uses the raw bootstrap property only
     * when that home is unset or absent on disk; the result is <home>/lib/i3cache and need not
     * exist.
     */
    protected File getI3CacheDir() {
        String j2eeHome = BootstrapProperties.getInstance().getProperty("indepth.j2ee.home");
        File j2eeHomeDir = (RuntimeConfiguration.getInstance()).getIndepthJ2EEHome();

        if ((j2eeHomeDir == null) || !j2eeHomeDir.exists()) {
            j2eeHomeDir = new File(j2eeHome);
        }

        File cacheDir = new File(new File(j2eeHomeDir, "lib"), "i3cache");

        return cacheDir;
    }

    /**
     * Delegates with resolve false, so every public load follows the search order below.
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, false);
    }

    /**
     * Searches in four steps: classes this loader already defined, the bootstrap loader for java.*
     * names, class files on this loader's own URLs, and last the parent-first search of
     * URLClassLoader; putting its own URLs first lets jars added here override classes visible
     * through parents. It holds the loader lock, the same one subclasses take while adding URLs.
     */
    protected synchronized Class loadClass(String className, boolean resolve)
        throws ClassNotFoundException {
        Class cls = findLoadedClass(className);

        if (cls != null) {
            if (resolve) {
                resolveClass(cls);
            }

            return cls;
        }

        // Core java.* names are answered by the bootstrap loader before this loader's URLs are
        // searched.
        cls = findBootstrapClass(className);

        if (cls != null) {
            if (resolve) {
                resolveClass(cls);
            }

            return cls;
        }

        try {
            // Runs the lookup and definition with this class's own privileges, so callers with
            // fewer permissions can still cause classes to be read from the URLs.
            cls = (Class) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        return IntegrationClassLoader.this.loadClass0(className);
                    }
                });

            // A null result means no class file on this loader's URLs, which moves on to the
            // parent search below.
            if (cls != null) {
                if (resolve) {
                    resolveClass(cls);
                }

                return cls;
            }
        } catch (PrivilegedActionException cause) {
            // A ClassNotFoundException from loadClass0 is rethrown unchanged; any other checked
            // failure becomes a ClassNotFoundException carrying only the class name.
            Exception causeException = cause.getException();

            if (causeException instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) causeException;
            }

            throw new ClassNotFoundException(className);
        }

        // Reached only when no class file was found on this loader's URLs.
        cls = super.loadClass(className, resolve);

        return cls;
    }

    /**
     * Used only for java.* names, and only when a lookup method was found; any failure is logged
     * and treated as not found, so the caller moves on.
     */
    private Class findBootstrapClass(String className) {
        if ((findBootstrapClass == null) || !className.startsWith("java.")) {
            return null;
        }

        boolean accessible = false;
        boolean setAccessible = false;

        try {
            // Remembers the previous accessible flag and restores it in finally, but only if
            // setAccessible succeeded, so the shared Method is left as it was found.
            accessible = findBootstrapClass.isAccessible();
            findBootstrapClass.setAccessible(true);

            setAccessible = true;

            return ((Class) (findBootstrapIsStatic
                ? findBootstrapClass.invoke(null, new String[] { className })
                : findBootstrapClass.invoke(this, new String[] { className })));
        } catch (Throwable ignored) {
            TraceTrace.ignored(this, ignored);

            return null;
        } finally {
            if (setAccessible) {
                findBootstrapClass.setAccessible(accessible);
            }
        }
    }

    /**
     * Turns the class name into a resource path, for example a.b.C becomes a/b/C.class, and looks
     * it up with findResource, which searches only this loader's URLs and not its parents.
     */
    private Class loadClass0(String className) throws ClassNotFoundException {
        String resourceName = className.replace('.', '/') + ".class";

        URL resourceURL = findResource(resourceName);

        // Any failure while defining, sealing violations included, is logged and reported as
        // ClassNotFoundException; a missing resource returns null instead, so loadClass can try
        // the parent.
        if (resourceURL != null) {
            try {
                return defineClass(className, new ClassResource(resourceURL, resourceName));
            } catch (Throwable cause) {
                TraceTrace.ignored(this, cause);

                throw new ClassNotFoundException(className);
            }
        }

        return null;
    }

    /**
     * Follows the same order as URLClassLoader's own define path: the package is found or defined
     * before the class, sealing is checked against the code source URL, and the class gets a
     * CodeSource built from that URL and the entry's signers.
     */
    private Class defineClass(String className, ClassResource resource) throws IOException {
        // Check package first
        int indexOfDot = className.lastIndexOf('.');
        // For a jar entry this is the jar file URL and for a directory the class path root, so all
        // classes from one jar share one code source and one seal base.
        URL url = resource.getCodeSourceURL();

        // Classes in the default package have no package to check or define.
        if (indexOfDot != -1) {
            String PACKAGE_NAME = className.substring(0, indexOfDot);
            Package pkg;

            synchronized (packages) {
                // Sets the flag around getPackage so only packages defined by this loader count; a
                // package that exists only in a parent is defined again here.
                boolean definePackageOld = definePackage;

                try {
                    definePackage = true;

                    pkg = getPackage(PACKAGE_NAME);
                } finally {
                    definePackage = definePackageOld;
                }
            }

            Manifest manifest = null;

            if (pkg != null) {
                // A sealed package accepts classes only from the URL it was sealed to; a class
                // from any other jar or directory is refused.
                if (pkg.isSealed()) {
                    if (!pkg.isSealed(url)) {
                        throw new SecurityException("sealing violation: package " + PACKAGE_NAME + " is sealed");
                    }
                } else {
                    // Not sealed from the Package, check the JAR's Manifest
                    manifest = resource.getManifest();

                    // An already defined unsealed package cannot become sealed: if this jar's
                    // manifest seals it, the class is refused.
                    if ((manifest != null) && isSealed(PACKAGE_NAME, manifest)) {
                        throw new SecurityException("sealing violation: can't seal package " + PACKAGE_NAME +
                            ": already loaded");
                    }
                }
            } else {
                // A new package takes its specification, implementation and seal data from the jar
                // manifest; a class from a directory has no manifest and gets a package with every
                // field null, so that package is never sealed.
                manifest = resource.getManifest();

                if (manifest != null) {
                    definePackage(PACKAGE_NAME, manifest, url);
                } else {
                    definePackage(PACKAGE_NAME, null, null, null, null, null, null, null);
                }
            }
        }

        // Now read the class bytes and define the class
        byte[] bytes = resource.getBytes();
        // Must stay after getBytes, since getCertificates needs the entry fully read; a class from
        // a directory gets null signers.
        Certificate[] certs = resource.getCertificates();
        CodeSource codeSource = new CodeSource(url, certs);
        // This overload from SecureClassLoader ties the class to a protection domain for the given
        // URL and signers, so its permissions follow that code source.
        Class cls = defineClass(className, bytes,
                0, bytes.length, codeSource);

        return cls;
    }

    /**
     * Checks the package's own manifest section first, keyed by the path with a trailing slash
     * (a.b becomes a/b/), and falls back to the main section only when that section has no Sealed
     * entry; any value other than true, in any letter case, means unsealed.
     */
    private boolean isSealed(String name, Manifest manifest) {
        String path = name.replace('.', '/').concat("/");
        Attributes attributes = manifest.getAttributes(path);
        String sealed = null;

        if (attributes != null) {
            sealed = attributes.getValue(Attributes.Name.SEALED);
        }

        if ((sealed == null) && ((attributes = manifest.getMainAttributes()) != null)) {
            sealed = attributes.getValue(Attributes.Name.SEALED);
        }

        return "true".equalsIgnoreCase(sealed);
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private final Map packages = new HashMap();
    /**
     * True while this loader is defining or checking a package; it makes getPackage answer only
     * from packages, and is read and written under the packages lock.
     */
    private boolean definePackage;

    /**
     * Resolved once during class initialization; null when no candidate was found, which turns off
     * the bootstrap step in loadClass.
     */
    private static final Method findBootstrapClass = findBootstrapClass();
    private static boolean findBootstrapIsStatic = false;

    /**
     * Tries ClassLoader.findBootstrapClass(String) first; only when that lookup fails with
     * NoSuchMethodException does it try a method of the same name on a VM-specific class, and then
     * ClassLoader.findLoadedClass(String).
     */
    private static Method findBootstrapClass() {
        Method findBootstrapClass = null;
        boolean methodExists = true;

        try {
            findBootstrapClass = ClassLoader.class.getDeclaredMethod("findBootstrapClass", new Class[] { String.class
                    });

            if (null != findBootstrapClass) {
                return findBootstrapClass;
            } else if (TraceTrace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                TraceTrace.log(TraceLevel.DEBUG, "Method findBootstrapClass in java.lang.Classloader doesn't exist.");
            }
        } catch (NoSuchMethodException nsme) {
            methodExists = false;
            TraceTrace.log(TraceLevel.DEBUG, "No such method - findBootstrapClass", nsme);
        } catch (Throwable ignored) {
            TraceTrace.log(TraceLevel.DEBUG, "ignored", ignored);
        }

        String jrockitClass = "jrockit.vm.Classes";

        // The fallbacks run only after the first lookup failed with NoSuchMethodException; any
        // other failure there leaves methodExists true and the result null.
        if ((null == findBootstrapClass) && !methodExists) {
            try {
                Class jrockitClassObject = Class.forName(jrockitClass);
                findBootstrapClass = jrockitClassObject.getDeclaredMethod("findBootstrapClass",
                        new Class[] { String.class
                        });

                if (null != findBootstrapClass) {
                    findBootstrapIsStatic = true;

                    return findBootstrapClass;
                } else if (TraceTrace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    TraceTrace.log(TraceLevel.DEBUG,
                        "Method findBootstrapClass in " + jrockitClass + " doesn't exist.");
                }
            } catch (ClassNotFoundException nfe) {
                if (TraceTrace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    TraceTrace.log(TraceLevel.DEBUG, "ClassNotFound " + jrockitClass);
                }
            } catch (NoSuchMethodException m2) {
                methodExists = false;
            } catch (Throwable ignored) {
                TraceTrace.log(TraceLevel.DEBUG, "Ignored(2) " + ignored);
            }
        }

        // Last fallback, reached when the VM-specific class or its method could not be found.
        if ((null == findBootstrapClass) && !methodExists) {
            try {
                findBootstrapClass = ClassLoader.class.getDeclaredMethod("findLoadedClass",
                        new Class[] { String.class
                        });
            } catch (NoSuchMethodException m2) {
                if (TraceTrace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
                    TraceTrace.log(TraceLevel.DEBUG, "No such method in java.lang.ClassLoader: findBootstrapClass");
                }
            } catch (Throwable ignored) {
                TraceTrace.log(TraceLevel.DEBUG, "ignored(3)", ignored);
            }
        }

        return findBootstrapClass;
    }

  // ---------------------------------------------------------------------------
  //  Class Members
  // ---------------------------------------------------------------------------

    private static final List listeners = new LinkedList();
    /**
     * Listeners that have already been notified; changed only under the listeners lock, together
     * with listeners.
     */
    private static final Set initialized = new HashSet();

    /**
     * A class file found on this loader's URLs, read through public URL connections in place of
     * the JDK-internal URLClassPath resource: the code source is the jar file or the class path
     * directory it comes from, and a jar entry also gives the jar's manifest and its signers.
     */
    private static final class ClassResource {
        private final URL url;
        private final String name;
        /**
         * Opened lazily and reused, so the manifest, bytes and certificates all come from one
         * connection; that is what lets getCertificates see the signers after getBytes has read
         * the entry.
         */
        private JarURLConnection jarConnection;

        ClassResource(URL url, String name) {
            this.url = url;
            this.name = name;
        }

        private boolean inJar() {
            // Only jar: URLs are treated as jar entries; any other protocol is read as a file
            // under a class path directory.
            return "jar".equals(url.getProtocol());
        }

        private JarURLConnection jarConnection() throws IOException {
            if (jarConnection == null) {
                jarConnection = (JarURLConnection) url.openConnection();
            }
            return jarConnection;
        }

        URL getCodeSourceURL() throws IOException {
            if (inJar()) {
                return jarConnection().getJarFileURL();
            }
            String spec = url.toString();
            // Strips the resource name from the end, for example file:/x/classes/a/b/C.class with
            // name a/b/C.class gives file:/x/classes/.
            return new URL(spec.substring(0, spec.length() - name.length()));
        }

        Manifest getManifest() throws IOException {
            return inJar() ? jarConnection().getManifest() : null;
        }

        byte[] getBytes() throws IOException {
            // Jar entries are read through the cached connection; other URLs open a fresh stream,
            // which is closed in finally.
            InputStream in = inJar() ? jarConnection().getInputStream() : url.openStream();
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        }

        /** The signers of a jar entry; known once its bytes have been read. */
        Certificate[] getCertificates() throws IOException {
            return inJar() ? jarConnection().getCertificates() : null;
        }
    }

}
