/*
 * Builds a class loader for one plug-in whose search path is the classes directory and every entry
 * of the lib directory of each of the plug-in's directories, under a parent that is found
 * reflectively. A class lookup tries these sources in order: classes already defined here, java.*
 * classes through a reflectively chosen bootstrap lookup method, the registered extension loaders,
 * the local lookups of the required plug-ins' loaders, and finally this loader's own URLs, where
 * ClassResource reads the class file and this loader defines the class itself. Only when all of
 * those fail does it fall back to normal URLClassLoader delegation. Packages it defines are
 * recorded in its own map. A flag shared by definePackage, defineClass and getPackage limits
 * package lookups to that map while a package is being checked or defined.
 */
package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceContext;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.collection.Map;
import com.sydalia.javaperf.plugin.lib.collection.Set;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The PlugInClassLoader is responsible for managing all classes that comprise a plug-in
 * as well as third-party classes that are referenced on behalf of a plug-in.
 */

public final class PlugInClassLoader extends URLClassLoader 
    implements BootstrapTraceContext, NonInstrumentableClassLoader {

    PlugInClassLoader(PlugInHandle plugInHandle) {
        super(new URL[]{ }, getParentClassLoader());

        this.plugInHandle = plugInHandle;

        // Add all extensions.
        for (Iterator i = plugInHandle.getPlugInDirs().iterator(); i.next(); ) {
            PlugInDir plugInDir = (PlugInDir)i.get();
            // addExtension gives a directory URL a trailing slash, so URLClassLoader searches it
            // as a class directory rather than as a jar.
            addExtension(new File(plugInDir.getDir(), "classes"));
            // Every entry of lib is added without filtering by extension; when lib is missing,
            // nothing is added.
            addExtensionDir(new File(plugInDir.getDir(), "lib"));
        }
        
        // Add the classloaders of all required plugins for resolution of external components.
        for (Iterator i = plugInHandle.getRequiredPlugInHandles().iterator(); i.next(); ) {
            PlugInHandle requiredPlugInHandle = (PlugInHandle)i.get();
            // Kept in the order the handle lists them; loadLocalClasses searches these loaders in
            // that order, after the extensions and before this loader's own URLs.
            plugInClassLoaders.add(requiredPlugInHandle.getPlugInClassLoader());
        }

        getURLs();
    }
    
    PlugInHandle getPlugInHandle() {
        return plugInHandle;
    }

    /**
     * Loads the J2EEClassLoader class by name and calls its static no-argument getInstance
     * reflectively; any failure, such as that class not being found, leaves this class's own
     * loader as the parent.
     */
    private static ClassLoader getParentClassLoader() {
        ClassLoader parentClassLoader = null;
        try {
            parentClassLoader = (ClassLoader)
                Class.forName("com.sydalia.javaperf.integration.runtime.J2EEClassLoader")
                    .getDeclaredMethod("getInstance", new Class[] {}).invoke(null, new Object[] {});
        }
        catch (Throwable ignored) {
            
            // Fall back to the loader of this class.
            
            parentClassLoader = PlugInClassLoader.class.getClassLoader();   
        }
        return parentClassLoader;
    }
    
    protected void addExtensionDirs(File[] dirs) {
        if (dirs == null) {
            return;
        }
        new Set(new List(getURLs()));
        for (int i=0, n=dirs!=null?dirs.length:0; i<n; i++) {
            addExtensionDir(dirs[i]);
        }
    }
    
    /**
     * Adds each entry directly inside dir, not recursively; the current URLs are copied into a Set
     * first so entries already on the path are skipped.
     */
    protected void addExtensionDir(File dir) {
        if (dir == null) {
            return;
        }
        Set urls = new Set(new List(getURLs()));
        addExtensionDir(dir, urls);
    }
    
    protected void addExtensionDir(File dir, Set urls) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory, and the null-safe bound
        // turns that into zero iterations.
        for (int i=0, n=files!=null?files.length:0; i<n; i++) {
            addExtension(files[i], urls);
        }
    }
    
    protected void addExtension(File dir, String name) {
        addExtension(new File(dir, name));
    }

    protected void addExtension(File file) {
        Set urls = new Set(new List(getURLs()));
        addExtension(file, urls);
    }

    /**
     * Turns file into a file: URL built from its absolute path and appends it only if the urls
     * snapshot does not already hold it; it is also added to that Set, so later files in the same
     * batch are checked against it. Example: the directory /opt/p/classes becomes
     * file:/opt/p/classes/ and the jar /opt/p/lib/x.jar becomes file:/opt/p/lib/x.jar. Any
     * failure, such as a malformed URL, is logged at ERROR and the file is left out instead of
     * being thrown.
     */
    private void addExtension(File file, Set urls) {
        try {
            String path = file.getAbsolutePath();
            URL url;
            if (file.isDirectory()) {
                url = new URL("file:" + path + "/");
            }
            else {
                url = new URL("file:" + path);
            }
            if (!urls.contains(url)) {
                urls.add(url);
                addURL(url);
            }
        }
        catch (Throwable t) {
            trace.log(BootstrapTraceLevel.ERROR, this, "unexpected", t);
        }
    }

    //
    // Misc
    // 
    
    public void addPlugInClassLoaderExtension(PlugInClassLoaderExtension plugInClassLoaderExtension) {
        // Extensions are appended, and loadLocalClasses asks them in that order. A class not yet
        // loaded here can therefore come from an extension before the required plug-ins or this
        // plug-in's own classpath are tried.
        try {
            trace.log(BootstrapTraceLevel.DIAGNOSTIC, this, "enter", new Object[] {
                "addPlugInClassLoaderExtension(com.sydalia.javaperf.plugin.PlugInClassLoaderExtension)",
	            "plugInClassLoaderExtension", plugInClassLoaderExtension,
            });
            plugInClassLoaderExtensions.add(plugInClassLoaderExtension);
        }
        finally {
            trace.log(BootstrapTraceLevel.DIAGNOSTIC, this, "leave", new Object[] {
                "addPlugInClassLoaderExtension(com.sydalia.javaperf.plugin.PlugInClassLoaderExtension)",
            });
        }
    }

    public void removePlugInClassLoaderExtension(PlugInClassLoaderExtension plugInClassLoaderExtension) {
        plugInClassLoaderExtensions.remove(plugInClassLoaderExtension);
    }

    //
    // URLClassLoader
    //
    
    protected Package getPackage(String name) {
        // While definePackage is true, lookups answer only from this loader's packages map, so a
        // package known only to a parent loader is reported as absent. Otherwise the normal
        // ClassLoader lookup is used.
        synchronized (packages) {
            if (definePackage) {
                return (Package)packages.get(name);
            }
            return super.getPackage(name);
        }
    }

    /**
     * Sets the flag around super.definePackage so that any getPackage call made during it sees
     * only this loader's map, then records the new package there. The previous flag value is
     * restored in finally even when super.definePackage throws, for instance because the package
     * already exists.
     */
    protected Package definePackage(String packageName,
                                    String specTitle, String specVersion, String specVendor, 
                                    String implTitle, String implVersion, String implVendor,
                                    URL sealBase) {    
        synchronized (packages) {
            boolean definePackageOld = definePackage;
            definePackage = true;
            try {
                Package pkg = super.definePackage(packageName,
                    specTitle, specVersion, specVendor, 
                    implTitle, implVersion, implVendor, sealBase);
                packages.put(packageName, pkg);
                return pkg;
            }
            finally {
                definePackage = definePackageOld;
            }
        }
    }
        
    public Class loadClass(String name) throws ClassNotFoundException {
        trace.log(BootstrapTraceLevel.DEBUG, this, "load_class", name);
        return loadClass(name, false);
    }

    /**
     * Synchronized on this loader, so lookups through it run one at a time. A result from
     * loadLocalClasses is resolved here when asked, and only a null result goes on to parent
     * delegation.
     */
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        trace.log(BootstrapTraceLevel.DEBUG, this, "load_class", name);
        
        // Attempt to find the class in the local context.  First the JVM is consulted for
        // the request class in case the class is already defined.  Next the bootstrap
        // classloader is consulted.  Next the registered extensions and the classloaders of
        // the required plugins are consulted.  If all of that fails then the plugin
        // classpath is searched.

        Class result = loadLocalClasses(name);
        if (result != null) {
            if (resolve) {
                resolveClass(result);
            }
            return result;
        }

        // Fall back to the standard URLClassLoader delegation.
        
        if (result == null) {
            try {
                // Standard delegation asks the parent first and then, through
                // URLClassLoader.findClass, this loader's own URLs. Its ClassNotFoundException is
                // caught so that the single exception below carries only the name.
                result = super.loadClass(name, resolve);
                if (result != null) {
                    if (resolve) {
                        resolveClass(result);
                    }
                    return result;
                }
            }
            catch (ClassNotFoundException ignored) { }
        }
        
        if (result == null) {
            throw new ClassNotFoundException(name);
        }
        
        return result;
    }
    
    /**
     * Returns null instead of throwing when no local source has the class, so the caller decides
     * what to try next. Plug-in loaders call this on one another, so one search can walk a chain
     * of required plug-ins, taking each loader's monitor while this one's is still held.
     */
    protected synchronized Class loadLocalClasses(String name) throws ClassNotFoundException {
        // First check if it's already been defined.
        
        Class result = findLoadedClass(name);
        if (result != null) {
            if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                trace.log(BootstrapTraceLevel.VERBOSE, this, "loaded_class", new Object[] {
                    "loaded", name, result, result.getClassLoader(), getCodeSource(result)
                });
            }
            return result;
        }

        // Check the bootstrap classloader.

        result = findBootstrapClass(name);
        // A non-null result here can only be a java.* class, because findBootstrapClass returns
        // null for all other names.
        if (result != null) {
            if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                trace.log(BootstrapTraceLevel.VERBOSE, this, "loaded_class", new Object[] {
                    "bootstrap", name, result, result.getClassLoader(), getCodeSource(result)
                });
            }
            return result;
        }

        // Search the extensions in the order they were added.
        
        for (Iterator i = plugInClassLoaderExtensions.iterator(); 
            result == null && i.next(); ) {
            PlugInClassLoaderExtension plugInClassLoaderExtension = 
                (PlugInClassLoaderExtension)i.get();
            if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                trace.log(BootstrapTraceLevel.DIAGNOSTIC, this, "loading_class", new Object[] {
                    "extension", name, plugInClassLoaderExtension
                });
            }
            try {
                plugInClassLoaderExtension.getClassLoader();
                // Each extension's loader runs its own full delegation. A ClassNotFoundException
                // moves on to the next extension, while any other exception escapes this method.
                result = plugInClassLoaderExtension.getClassLoader().loadClass(name);
                if (result != null) {
                    if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                        trace.log(BootstrapTraceLevel.VERBOSE, this, "loaded_class", new Object[] {
                            "extension", name, result, result.getClassLoader(), getCodeSource(result)
                        });
                    }
                    return result;
                }
            }
            catch (ClassNotFoundException ignored) { }
        }
        
        // Search the other plugins.
        
        for (Iterator i = plugInClassLoaders.iterator(); 
            result == null && i.next(); ) {
            PlugInClassLoader plugInClassLoader = (PlugInClassLoader)i.get();

            if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                trace.log(BootstrapTraceLevel.DIAGNOSTIC, this, "loading_class", new Object[] {
                    "plugin", name, plugInClassLoader
                });
            }
            
            try {
                // Uses the other loader's local search, not its loadClass, so that loader's parent
                // delegation is not consulted from here, though its own extensions and required
                // plug-ins are.
                result = plugInClassLoader.loadLocalClasses(name);
                if (result != null) {
                    if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                        trace.log(BootstrapTraceLevel.VERBOSE, this, "loaded_class", new Object[] {
                            "plugin", name, result, result.getClassLoader(), getCodeSource(result)
                        });
                    }
                    return result;        
                }
            }
            catch (ClassNotFoundException ignored) { }
        }

        // Finally check the plugin's own classpath.
        
        try {
            // loadClass0 runs inside doPrivileged with this class's own permissions, so a caller
            // on the stack that lacks the right to read the jar or directory does not block the
            // definition. A checked exception thrown from it arrives wrapped in
            // PrivilegedActionException and is unwrapped below.
            result = (Class)AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    return loadClass0(name);
                }});
            if (result != null) {
                if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DIAGNOSTIC)) {
                    trace.log(BootstrapTraceLevel.VERBOSE, this, "loaded_class", new Object[] {
                        "self", name, result, result.getClassLoader(), getCodeSource(result)
                    });
                }
                return result;        
            }
        }
        catch (PrivilegedActionException ex) { 
            Exception pex = ex.getException(); 
            // A ClassNotFoundException is rethrown unchanged; any other checked failure becomes a
            // new ClassNotFoundException that carries only the name.
            if (pex instanceof ClassNotFoundException) { 
                throw (ClassNotFoundException)pex; 
            }
            throw new ClassNotFoundException(name);
        }
        
        // Reached only when loadClass0 found no class file on this loader's URLs, so the value
        // returned is null.
        return result;
    }

    /**
     * Used only for trace output; any failure, such as a security check refusing
     * getProtectionDomain, yields null.
     */
    private CodeSource getCodeSource(Class cls) {
        CodeSource codeSource = null;
        try {
            codeSource = cls.getProtectionDomain().getCodeSource();
        }
        catch (Throwable ignored) { }
        return codeSource;
    }
    
    /**
     * Calls the method chosen at class initialization only for names in java. packages: on null
     * when it is static, and on this loader otherwise. Accessibility is forced for the call and
     * put back afterwards, and the local setAccessible flag skips the restore when forcing it
     * failed. Any failure is logged at DEBUG and counts as not found.
     */
    private Class findBootstrapClass(String name) {
        if (findBootstrapClass != null && name.startsWith("java.")) {
                boolean accessible = false;
                boolean setAccessible = false;
                try {
                        accessible = findBootstrapClass.isAccessible();
                        findBootstrapClass.setAccessible(true);
                        setAccessible = true;
                        return (Class)(findBootstrapIsStatic ? findBootstrapClass.invoke(null, new String[] { name }) :
                                findBootstrapClass.invoke(this, new String[] { name }));
                        
                }
                catch (Throwable ignored) {
                        trace.log(BootstrapTraceLevel.DEBUG, this, "ignored", ignored);
                }
                finally {
                        if (setAccessible) {
                                findBootstrapClass.setAccessible(accessible);
                        }
                }
        }
            return null;
    }

    /**
     * Maps the binary name to a resource path, so com.x.Foo becomes com/x/Foo.class, and looks it
     * up only on this loader's own URLs through findResource. A missing resource gives null rather
     * than an exception. A failure while reading or defining the class is logged and turned into
     * ClassNotFoundException.
     */
    private Class loadClass0(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/').concat(".class");
        URL resourceURL = findResource(path);
        if (resourceURL == null) {
            return null;
        }

        try {
            return defineClass(name, new ClassResource(resourceURL, path));
        }
        catch (Throwable t) {
            trace.log(BootstrapTraceLevel.ERROR, this, "unexpected", t);
            throw new ClassNotFoundException(name);
        }
    }

    /**
     * Checks the package before defining the class. An existing sealed package must have been
     * sealed to this class's code source URL, and an existing unsealed package may not be sealed
     * by this class's manifest. A new package is defined from the jar manifest when there is one,
     * and with no attributes otherwise, for example for a class from a directory.
     */
    private Class defineClass(String name, ClassResource resource) throws IOException {
        Manifest manifest = null;
        Class result = null;
        int i = name.lastIndexOf('.');
        URL url = resource.getCodeSourceURL();
        if (i != -1) {
            String pkg = name.substring(0, i);
            Package p = null;
            synchronized (packages) {
                boolean definePackageOld = definePackage;
                try {
                    definePackage = true;
                    // With the flag set, getPackage answers only from this loader's map, so a
                    // package of the same name known to a parent does not count as existing.
                    p = getPackage(pkg);
                }
                finally {
                    definePackage = definePackageOld;
                }
            }
            if (p != null) {
            if (p.isSealed()) {
                // Package.isSealed(URL) is true only when the package was sealed to this same code
                // source URL.
                if (!p.isSealed(url)) {
                    throw new SecurityException("sealing violation: package " + pkg + " is sealed");
                }
            } 
            else {
                manifest = resource.getManifest();
                if (manifest != null && isSealed(pkg, manifest)) {
                    throw new SecurityException("sealing violation: can't seal package " + pkg + ": already loaded");
                }
            }
            } 
            else {
                manifest = resource.getManifest();
                if (manifest != null) {
                    // URLClassLoader's manifest form reads the per-entry and main attributes and
                    // calls the eight-argument definePackage above, which records the package in
                    // the map.
                    definePackage(pkg, manifest, url);
                } 
                else {
                    definePackage(pkg, null, null, null, null, null, null, null);
                }
            }
        }
        
        // This order matters: asking for the certificates before the entry has been read would
        // give the class an unsigned code source even when the jar entry is signed.
        byte[] bytes = resource.getBytes();
        Certificate[] certs = resource.getCertificates();
        // The code source is the jar file or class directory URL, not the class file's own URL.
        // All classes from one jar therefore share one code source, which is also what the sealing
        // check above compares against.
        CodeSource cs = new CodeSource(url, certs);
        result = defineClass(name, bytes, 0, bytes.length, cs);
        return result;
    }

    /**
     * Example: package a.b is looked up as the manifest entry a/b/. That entry's Sealed attribute
     * wins, otherwise the main section's is used. Only a case-insensitive true seals, so a missing
     * attribute means unsealed.
     */
    private boolean isSealed(String name, Manifest manifest) {
        String path = name.replace('.', '/').concat("/");
        Attributes attributes = manifest.getAttributes(path);
        String sealed = null;
        if (attributes != null) {
            sealed = attributes.getValue(Attributes.Name.SEALED);
        }
        if (sealed == null) {
            if ((attributes = manifest.getMainAttributes()) != null) {
                sealed = attributes.getValue(Attributes.Name.SEALED);
            }
        }
        return "true".equalsIgnoreCase(sealed);
    }

    //
    // BootstrapTraceContext
    //

    public Object getBootstrapTraceContextData() throws Exception {
        return plugInHandle;
    }

    //
    // Object
    //
    
    public String toString() {
        return "PlugInClassLoader[" + 
            plugInHandle + ", " +
            "urls=" + Arrays.asList(getURLs()) + "]";
    }

    //
    // Data members
    // 
    
    private final PlugInHandle plugInHandle;
    
    /**
     * Packages defined by this loader, keyed by name. This object's monitor also guards the
     * definePackage flag.
     */
    private final Map packages = new Map();
    /**
     * True while getPackage must answer only from packages; definePackage and defineClass set it
     * and restore its previous value.
     */
    private boolean definePackage;
    
    private final List plugInClassLoaders = new List(PlugInClassLoader.class);
      
    private final List plugInClassLoaderExtensions = new List(PlugInClassLoaderExtension.class);
    
    /**
     * Declared before findBootstrapClass because static fields are initialized in textual order
     * and findBootstrapClass() logs through trace.
     */
    private static final BootstrapTrace trace = BootstrapTrace.getInstance(PlugInClassLoader.class);
        
    private static final Method findBootstrapClass = findBootstrapClass();
    private static boolean findBootstrapIsStatic = false;
    
    /**
     * Chooses the method that findBootstrapClass(String) calls. It tries ClassLoader's declared
     * findBootstrapClass(String) first. Only when that method does not exist does it try a static
     * findBootstrapClass(String) on the class named by jrockitClass, and if that also fails,
     * ClassLoader's findLoadedClass(String) as a last resort. Any failure on the first lookup
     * other than a missing method stops the search and leaves null, which turns off the bootstrap
     * step in loadLocalClasses.
     */
    private static Method findBootstrapClass() {
        Method findBootstrapClass = null;
        boolean methodExists = true;
        
        // Prefer java.lang.ClassLoader.findBootstrapClass(String).
        
        try {
                findBootstrapClass = ClassLoader.class.getDeclaredMethod("findBootstrapClass", new Class[] {String.class});
                if (null != findBootstrapClass) {
                    return findBootstrapClass;
                }
                if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DEBUG)) {
                    trace.log(BootstrapTraceLevel.DEBUG, "Method findBootstrapClass in java.lang.Classloader doesn't exist.");
                }
        }
        catch (NoSuchMethodException nsme) {
            methodExists = false;
            trace.log(BootstrapTraceLevel.DEBUG, "NoSuchMethod - findBootstrapClass", nsme);
        }
        catch (Throwable ignored) {
            trace.log(BootstrapTraceLevel.DEBUG, "ignored", ignored);
        }

        // Otherwise try the static findBootstrapClass(String) of JRockit's jrockit.vm.Classes.

        String jrockitClass = "jrockit.vm.Classes";
        if (null == findBootstrapClass && !methodExists) {
            try {
                Class c = Class.forName(jrockitClass);
                findBootstrapClass =  c.getDeclaredMethod("findBootstrapClass", new Class[] {String.class});
                if (null != findBootstrapClass) {
                    findBootstrapIsStatic = true;
                    return findBootstrapClass;
                }
                if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DEBUG)) {
                    trace.log(BootstrapTraceLevel.DEBUG, "Method findBootstrapClass in " + jrockitClass + " doesn't exist.");
                }
            }
            catch (ClassNotFoundException nfe) {
                if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DEBUG)) {
                    trace.log(BootstrapTraceLevel.DEBUG, "ClassNotFound " + jrockitClass);
                }
            }
            catch (NoSuchMethodException m2) {
                if (trace.isBootstrapTraceLevelEnabled(BootstrapTraceLevel.DEBUG)) {
                    trace.log(BootstrapTraceLevel.DEBUG, "No such method in " + jrockitClass + ": findBootstrapClass");
                }
                methodExists = false;
            }
            catch (Throwable ignored) {
                trace.log(BootstrapTraceLevel.DEBUG, "Ignored(2) " + ignored);
            }
        }

        // As a last resort use java.lang.ClassLoader.findLoadedClass(String).

        if (null == findBootstrapClass && !methodExists) {
            try {
                findBootstrapClass = ClassLoader.class.getDeclaredMethod("findLoadedClass", new Class[] {String.class});
            }
            catch (NoSuchMethodException m2) {
                trace.log(BootstrapTraceLevel.DEBUG, "No such method in java.lang.ClassLoader: findBootstrapClass");
            }
            catch (Throwable ignored) {
                trace.log(BootstrapTraceLevel.DEBUG, "ignored(3)", ignored);
            }
        }
        return findBootstrapClass;
    }

    /**
     * A class file found on this loader's URLs, read through public URL connections in place of
     * the JDK-internal URLClassPath resource: the code source is the jar file or the class path
     * directory it comes from, and a jar entry also gives the jar's manifest and its signers.
     */
    private static final class ClassResource {
        private final URL url;
        private final String name;
        /**
         * Cached so that getCertificates asks the same connection that getBytes read the entry
         * through.
         */
        private JarURLConnection jarConnection;

        ClassResource(URL url, String name) {
            this.url = url;
            this.name = name;
        }

        /**
         * findResource gives jar: URLs for entries found in jar files and file: URLs for class
         * files found in directories.
         */
        private boolean inJar() {
            return "jar".equals(url.getProtocol());
        }

        private JarURLConnection jarConnection() throws IOException {
            if (jarConnection == null) {
                jarConnection = (JarURLConnection) url.openConnection();
            }
            return jarConnection;
        }

        /**
         * For a directory, cuts the resource path off the end of the class file URL:
         * file:/p/classes/a/B.class with name a/B.class gives file:/p/classes/. For a jar entry it
         * returns the jar file's own URL, such as file:/p/lib/x.jar.
         */
        URL getCodeSourceURL() throws IOException {
            if (inJar()) {
                return jarConnection().getJarFileURL();
            }
            String spec = url.toString();
            return new URL(spec.substring(0, spec.length() - name.length()));
        }

        Manifest getManifest() throws IOException {
            return inJar() ? jarConnection().getManifest() : null;
        }

        byte[] getBytes() throws IOException {
            // A jar entry is read through the cached connection so that its signers become
            // available to getCertificates; a directory file is read through a plain stream. The
            // stream is closed even when reading fails.
            InputStream in = inJar() ? jarConnection().getInputStream() : url.openStream();
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        }

        /** The signers of a jar entry; known once its bytes have been read. */
        Certificate[] getCertificates() throws IOException {
            // Classes from a directory have no signers and get null.
            return inJar() ? jarConnection().getCertificates() : null;
        }
    }

}
