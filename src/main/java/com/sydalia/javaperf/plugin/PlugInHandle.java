package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.plugin.lib.collection.Comparator;
import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;
import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;

/**
 * Represents a specific version of a plug-in.  This object may not be
 * instantiated directly but rather obtained from the plug-in manager.
 * <p>
 *
 * @see         com.sydalia.javaperf.plugin.PlugInManager
 *
 */
public final class PlugInHandle implements PlugInContext {

    /**
     * Defines the ordering among plug-in handles by plug-in identifier.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.collection.Comparator
     *
     */
    public static Comparator COMPARE_BY_PLUGINID = new Comparator() {
        // This casts both arguments; anything that is not a PlugInHandle throws
        // ClassCastException.
        public int compare(Object lhs, Object rhs) {
            return compare((PlugInHandle) lhs, (PlugInHandle) rhs);
        }
        public int compare(PlugInHandle lhs, PlugInHandle rhs) {
            return PlugInID.COMPARE.compare(lhs.getPlugInID(), rhs.getPlugInID());
        }
    };

    /**
     * Create a new plug-in handle for the specific plug-in version
     * identified.  The plug-in itself is not instantiated.
     * <p>
     *
     * @param plugInManager plug-in manager to which this plug-in handle is
     *   attached
     * @param plugInID plug-in version to which this plug-in handle relates
     */
    PlugInHandle(PlugInManager plugInManager, PlugInID plugInID) {
        this.plugInManager = plugInManager;
        this.plugInID = plugInID;
    }

    /**
     * @see com.sydalia.javaperf.plugin.PlugInContext#getPlugInID()
     */
    public PlugInID getPlugInID() {
        return plugInID;
    }

    /**
     * Gets whether or not this plug-in handle corresponds to the specified
     * plug-in identifier.
     * <p>
     *
     * @param anotherPlugInID plug-in identifier
     * @return whether or not this plug-in handle corresponds to the specific
     *   plug-in identifier
     */
    public boolean matchesByPlugInID(PlugInID anotherPlugInID) {
        return ObjectUtilities.equals(plugInID, anotherPlugInID);
    }

    /**
     *  Add a plug-in directory to the set of directories for this plug-in handle.
     * <p>
     *
     * @param plugInDir plug-in directory
     */
    void addPlugInDir(PlugInDir plugInDir) {
        plugInDirs.add(plugInDir);
    }

    /**
     *  Return a list of plug-in directories for this plug-in handle.
     * <p>
     *
     * @return list of plug-in directories
     */
    List getPlugInDirs() {
        return new List(plugInDirs);
    }

    /**
     * Return a list of plug-in handles of the plug-ins on which this plug-in
     * handle's plug-in depends.  The listing comprises all of the plug-ins
     * specified on the <code>plugin.required.plugins</code> property of the
     * first plug-in directory that defines it.  Required plug-ins that are not
     * available are logged and skipped.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.collection.List
     *
     * @return list of plug-ins on which this plug-in handle's plug-in depends
     */
    List getRequiredPlugInHandles() {

        // Instantiate a new list of plug-in handles of the plug-ins on which
        // this plug-in handle's plug-in depends.

        List requiredPlugInHandles = new List(PlugInHandle.class);

        // Iterate through each of the required plug-ins ...

        String[] requiredPlugInIDs = StringUtilities.toArray(getProperty("plugin.required.plugins"), ',', true);
        // A property that is missing gives no entries, because a null array counts as zero.
        int requiredPlugInIDCount = requiredPlugInIDs != null ? requiredPlugInIDs.length : 0;
        for (int requiredPlugInIndex = 0; requiredPlugInIndex < requiredPlugInIDCount; requiredPlugInIndex++) {

            // Determine the plug-in's identifier.

            PlugInID requiredPlugInID = new PlugInID(requiredPlugInIDs[requiredPlugInIndex]);

            // Determine if the plug-in to satisfy the dependency is available.

            PlugInHandle requiredPlugInHandle = plugInManager.getPlugInHandle(requiredPlugInID);
            // A missing dependency is logged and dropped, so the list can be shorter than the
            // property and callers get no error.
            if (requiredPlugInHandle == null) {
                trace.log(BootstrapTraceLevel.ERROR, this, "required.plugin.not.available", new Object[] {requiredPlugInID});
                continue;
            }

            // Add to the list of dependencies.

            requiredPlugInHandles.add(requiredPlugInHandle);

        }

        return requiredPlugInHandles;

    }

    /**
     * Return a list of plug-in identifiers of the plug-ins which this
     * plug-in handle's plug-in extends.  The listing comprises all of the
     * plug-ins specified on the <code>plugin.extends.plugins</code> property
     * of the first plug-in directory that defines it.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.collection.List
     *
     * @return list of plug-in identifiers of plug-ins which this plug-in
     *   handle's plug-in extends
     */
    List getExtendsPlugInIDs() {

        // Instantiate a new list of plug-in identifiers of the plug-ins which
        // this plug-in handle's plug-in extends.

        List extendsPlugInIDs = new List(PlugInID.class);

        // Iterate through each of the extends plug-ins ...

        String[] extendsPlugInIDStrings = StringUtilities.toArray(getProperty("plugin.extends.plugins"), ',', true);
        // A null or missing property gives an empty list; no check is made that the identifiers
        // exist.
        int extendsPlugInIDStringCount = extendsPlugInIDStrings != null ? extendsPlugInIDStrings.length : 0;
        for (int extendsPlugInIndex = 0; extendsPlugInIndex < extendsPlugInIDStringCount; extendsPlugInIndex++) {

            // Determine the plug-in's identifier.

            PlugInID extendsPlugInID = new PlugInID(extendsPlugInIDStrings[extendsPlugInIndex]);

            // Add to the list of plug-in identifiers.

            extendsPlugInIDs.add(extendsPlugInID);

        }

        return extendsPlugInIDs;

    }

    /**
     * Return a list of plug-in handles of the plug-ins which extend this
     * plug-in.
     * <p>
     *
     * @see         com.sydalia.javaperf.plugin.lib.collection.List
     *
     * @return list of plug-in handles of the plug-ins which extend this
     *   plug-in handle's plug-in
     */
    List getExtendingPlugInHandles() {
        return new List(extendingPlugInHandles);
    }

    /**
     * Add an extending plug-in handle to the set of extending plug-in
     * handles.
     * <p>
     *
     * @param plugInHandle extending plug-in handle
     */
    void addExtendingPlugInHandle(PlugInHandle plugInHandle) {
        extendingPlugInHandles.add(plugInHandle);
    }

    /**
     * Initialize this plug-in handle.
     * <p>
     */
    void initialize() {
    }

    /**
     * Gets the named configuration property for this plug-in from the
     * plug-in properties files of its directories.
     * <p>
     *
     * @param name name of the configuration property
     * @return configuration property value
     */
    public String getProperty(String name) {

        // Iterate through the plug-in's directories looking for a value for the
        // configuration property; the first directory that defines it wins.

        String value = null;
        Iterator i = plugInDirs.iterator();
        // Directories are searched in the order they were added, and the loop stops at the first
        // non-null value, so earlier directories win.
        while (value == null && i.next()) {
            PlugInDir plugInDir = (PlugInDir) i.get();
            value = plugInDir.getPlugInPropertiesFile().getProperty(name);
        }

        return value;

    }

    /**
     * @see com.sydalia.javaperf.plugin.PlugInContext#getPlugInClassLoader()
     */
    public PlugInClassLoader getPlugInClassLoader() {

        // Lazy instantiate the plug-in class loader.

        synchronized (this) {
            // The check and the assignment are in one synchronized block, so only one class loader
            // is ever made per handle.
            if (plugInClassLoader == null) {
                plugInClassLoader = new PlugInClassLoader(this);
            }
        }

        return plugInClassLoader;

    }

    /**
     * Gets the fully qualified file system URLs of all of the class path
     * elements needed to satisfy the plug-in.
     * <p>
     *
     * @return fully qualified file system URLs of all of the class path
     *   elements needed to satisfy the plug-in
     */
    public URL[] getPlugInURLs() {

        List plugInURLs = new List(URL.class);

        // Iterate through each of the directories for this plug-in ...

        Iterator i = getPlugInDirs().iterator();
        while (i.next()) {
            PlugInDir plugInDir = (PlugInDir) i.get();

            // Add the "classes" directory, if it exists.

            URL classesDirURL = toURL(new File(plugInDir.getDir(), "classes"));
            if (classesDirURL != null) {
                plugInURLs.add(classesDirURL);
            }

            // Add all of the files in the "lib" directory.

            File[] libFiles = new File(plugInDir.getDir(), "lib").listFiles();
            // listFiles returns null when "lib" is missing or is not a directory, and that counts
            // as no files.
            int libFileCount = libFiles != null ? libFiles.length : 0;
            for (int libFileIndex = 0; libFileIndex < libFileCount; libFileIndex++) {
                URL libFileURL = toURL(libFiles[libFileIndex]);
                // toURL returns null when a file vanishes after listing or fails to convert, and
                // that null is added with no check.
                plugInURLs.add(libFileURL);
            }

        }

        // This returns the list's backing array directly.
        return (URL[]) plugInURLs.elements;

    }

    /**
     * Converts the specified file to a fully qualified file system URL.
     * <p>
     *
     * @param file file to convert
     * @return fully qualified file system URL, or <code>null</code> if the
     *   file does not exist
     */
    private URL toURL(File file) {
        if (file == null || !(file.exists())) {
            return null;
        }
        URL url = null;
        try {
            // File.toURL does not escape characters that are illegal in a URL, such as spaces.
            url = file.toURL();
        } catch (Throwable t) {
            trace.log(BootstrapTraceLevel.ERROR, this, "unexpected", t);
        }
        return url;
    }

    /**
     * Gets whether or not this plug-in is enabled.
     * <p>
     *
     * @return whether or not this plug-in is enabled
     */
    public boolean isEnabled() {
        String s = getProperty("plugin.enabled");
        // Only the exact lowercase "false" disables the plug-in; a missing value or any other
        // value counts as enabled.
        return !"false".equals(s);
    }

    /**
     * Gets the plug-in implementation object.  This is lazily instantiated the
     * first time this method is called.
     * <p>
     *
     * @return plug-in implementation object
     */
    public PlugIn getPlugIn() {

        String plugInClassName = null;

        // Lazy instantiate the plug-in.

        synchronized (this) {
            // When creation fails, plugIn stays null, so the next call tries again and logs again.
            if (plugIn == null) {
                try {

                    // Obtain the plug-in class name.

                    plugInClassName = getProperty("plugin.class");
                    if (plugInClassName == null) {
                        plugInClassName = "com.sydalia.javaperf.plugin.DefaultPlugIn";
                    }
                    trace.log(BootstrapTraceLevel.INFO, this, "loading", new Object[] {plugInID, plugInClassName});

                    // The default plug-in is instantiated directly; any other
                    // plug-in class is loaded through the plug-in class loader.

                    if ("com.sydalia.javaperf.plugin.DefaultPlugIn".equals(plugInClassName)) {
                        plugIn = new DefaultPlugIn();
                    } else {
                        Class plugInClass = getPlugInClassLoader().loadClass(plugInClassName);
                        // The plug-in class needs a public no-argument constructor; failures are
                        // logged, not thrown.
                        Constructor constructor = plugInClass.getConstructor(new Class[] {});
                        plugIn = (PlugIn) constructor.newInstance(new Object[] {});
                    }
                    // The context is set before the object is visible through the field outside
                    // this block, though it already sits in the field.
                    plugIn.setPlugInContext(this);

                } catch (Throwable t) {
                    trace.log(BootstrapTraceLevel.ERROR, this, "unexpected", t, new Object[] {plugInID, plugInClassName});
                }
            }
        }

        // If the plug-in implementation object is wrapped by an adapter then
        // unwrap it.

        while (plugIn instanceof PlugInAdapter) {
            plugIn = ((PlugInAdapter) plugIn).getPlugIn();
        }

        return plugIn;

    }

    /**
     * @see com.sydalia.javaperf.plugin.PlugInContext#getString(java.lang.String)
     */
    public String getString(String key) {
        return getProperty("plugin.properties." + key);
    }

    /**
     * Activates the plug-in by loading the plug-ins which extend it.  Calls
     * after the first have no effect.
     * <p>
     */
    public void activate() {

        // If the plug-in is activated, then there is nothing to do.

        if (activated) {
            return;
        }
        activated = true;

        // Iterate through all of the plug-ins which extend this plug-in and
        // cause them to be loaded.

        Iterator i = getExtendingPlugInHandles().iterator();
        while (i.next()) {
            PlugInHandle extendingPlugInHandle = (PlugInHandle) i.get();
            // Each call to getPlugIn makes an extending plug-in create its implementation object;
            // the return value is not needed.
            extendingPlugInHandle.getPlugIn();
        }

    }

    /**
     * @see com.sydalia.javaperf.plugin.PlugInContext#getI3Home()
     */
    public File getI3Home() {
        return plugInManager.getI3Home();
    }

    /**
     * @see com.sydalia.javaperf.plugin.PlugInContext#getIndepthJ2EEHome()
     */
    public File getIndepthJ2EEHome() {
        return plugInManager.getIndepthJ2EEHome();
    }

    /**
     * Destroys this plug-in handle.
     * <p>
     */
    void destroy() {
    }

    /**
     * Return a string representation of this plug-in handle object.  This is
     * intended primarily for debugging purposes.
     * <p>
     *
     * @return string representation of this plug-in handle object
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("PlugInHandle[");
        s.append("plugInID=" + plugInID + ", ");
        // This prints the list field directly and does not touch the file system.
        s.append("plugInDirs=" + plugInDirs + "");
        s.append("]");
        return s.toString();
    }

    private final PlugInManager plugInManager;
    private final PlugInID plugInID;
    private final List plugInDirs = new List(PlugInDir.class);
    private PlugInClassLoader plugInClassLoader;
    private PlugIn plugIn;
    private final List extendingPlugInHandles = new List(PlugInHandle.class);
    private boolean activated;

    private static final BootstrapTrace trace = BootstrapTrace.getInstance(PlugInHandle.class);

}
