/*
 * Provides a base for configurations that reload when the files they depend on change. Subclasses
 * register themselves in a global list, add file resources, and override initializeConfiguration
 * or reload. The static initialize call starts one daemon monitor thread and runs each registered
 * configuration's first initialization. The monitor thread keeps a shared list of resources, each
 * holding its dependent configurations. It polls them every interval seconds and reloads each
 * configuration whose resource changed, passing along the changed resources. Reloading notifies
 * registered listeners, and expand substitutes ${name} placeholders from an Expander or from
 * getAttribute.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.trace.TraceTrace;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A <code>Configuration</code> is a Java Bean which gathers its properties
 * from persistent storage. The persistent storage will normally be a file
 * system file or set of files on disk, but this is not a requirement.
 */
public abstract class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    // - Inner classes ----------------------------------------------------------------------------

    /**
     * Resource is an external resource, such as a file, on which a configuration
     * is dependant. The resource can be interrogated for changes which will
     * trigger reloading its dependent configurations.
     */
    private static abstract class Resource {
        protected Resource() {
            super();
        }

        /**
         * Predicate indicates if a resource has been changed since in the last
         * interrogation.
         */
        public abstract boolean isChanged();

        /**
         * Returns the live list, not a copy, so callers see later additions and removals; the
         * monitor thread reads it to collect dependents of a changed resource.
         */
        public List getConfigurations() {
            return dependentConfigurations;
        }

        /**
         * Adds a configuration as a dependant on this resource.
         */
        public void addConfiguration(Configuration configuration) {
            // A null configuration is ignored, so this method never stores a null entry.
            if (configuration == null) {
                return;
            }

            synchronized (dependentConfigurations) {
                // A configuration already present is left alone, so each one appears at most once.
                // Otherwise the slot reported by indexOfNULL is reused, and only when there is
                // none is the list grown by one and the new last slot filled.
                int index = dependentConfigurations.indexOf(configuration);
                if (index < 0) {
                    index = dependentConfigurations.indexOfNULL();
                    if (index < 0) {
                        index = dependentConfigurations.size;
                        int nsize = dependentConfigurations.size + 1;
                        dependentConfigurations.ensureCapacity(nsize);
                        dependentConfigurations.size = nsize;
                    }
                    dependentConfigurations.elements[index] = configuration;
                }
            }
        }

        /**
         * Removes a configuration.
         */
        public void removeConfiguration(Configuration configuration) {
            synchronized (dependentConfigurations) {
                // Removal moves the last element into the freed slot and nulls the old last slot,
                // so order is not kept but nothing shifts. Example: removing A from [A, B, C]
                // gives size 2 holding [C, B]; removing C instead just shrinks size to 2.
                int index = dependentConfigurations.indexOf(configuration);
                if (index >= 0) {
                    dependentConfigurations.size--;
                    if (index != dependentConfigurations.size) {
                        dependentConfigurations.elements[index] = dependentConfigurations.elements[dependentConfigurations.size];
                        dependentConfigurations.elements[dependentConfigurations.size] = null;
                    }
                }
            }
        }

        /**
         * Dependents of this resource; add and remove synchronize on this list itself.
         */
        private UnsafeList dependentConfigurations = new UnsafeList();
    }

    /**
     * Watches one file or directory, remembering its last modification time and whether it existed
     * at the last poll.
     */
    private static class FileResource extends Resource {
        protected FileResource(File file) {
            super();
            this.file = file;
            this.lastModifiedCache = getLastModified(file);
            this.existsCache = file != null && file.exists();
        }

        /**
         * Equality depends only on the file, so a FileResource built fresh in addFileResource or
         * removeFileResource compares equal to one already monitored for the same file.
         */
        public boolean equals(Object that) {
            if (that instanceof FileResource) {
                return equals((FileResource) that);
            }
            return super.equals(that);
        }

        public boolean equals(FileResource that) {
            if (that == this) {
                return true;
            }
            if (that == null) {
                return false;
            }

            return file == that.file || (file != null && file.equals(that.file));
        }

        /**
         * Reports a change when the modification time has moved past the cached value, or when the
         * file has appeared or disappeared since the last poll; each true result updates the
         * caches it checked. Example: with cache 1000, deleting the file gives time 0 and exists
         * false, so the cache becomes 0 and true is returned.
         */
        public boolean isChanged() {
            long lastModified = getLastModified(file);
            if (lastModified > lastModifiedCache) {
                lastModifiedCache = lastModified;
                return true;
            }

            boolean exists = file.exists();
            if (exists == existsCache) {
                return false;
            }
            existsCache = exists;
            if (!exists) {
                lastModified = 0;
            }
            lastModifiedCache = lastModified;
            return true;
        }

        /**
         * Returns the last modified date of the resource.
         *
         * For directories, this is the maximum last modified date of the
         * contents, descended.
         */
        private long getLastModified(final File file) {
            // The lookup runs inside doPrivileged, so file access is checked against this code's
            // own permissions rather than its callers'.
            Long lastModified = (Long) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return new Long(getLastModified0(file));
                }
            });

            return lastModified;
        }

        /**
         * A null or missing file counts as 0, and an unreadable directory listing counts as empty.
         * For a directory the result is the largest time over the directory and all its
         * descendants, so a change deep inside marks the whole directory changed. For example, a
         * directory stamped 100 holding a file stamped 250 yields 250.
         */
        private long getLastModified0(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            long lastModified = file.lastModified();
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                int fileCount = files != null ? files.length : 0;
                for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
                    lastModified = Math.max(lastModified, getLastModified0(files[fileIndex]));
                }
            }
            return lastModified;
        }

        public String toString() {
            StringBufferWriter out = new StringBufferWriter();
            dumpOn(out, "");
            return out.toString();
        }

        public String toString(StringBuffer stringBuffer, String indent) {
            StringBufferWriter out = new StringBufferWriter(stringBuffer);
            dumpOn(out, indent);
            return out.toString();
        }

        public void dumpOn(PrintWriter out) {
            dumpOn(out, "");
        }

        /**
         * Prints the class name, identity hash, file and cached time (as millis and as a Date),
         * with the inner lines indented two spaces deeper than indent.
         */
        public void dumpOn(PrintWriter out, String indent) {
            String nindent = "  " + indent;
            out.print(getClass().getName());
            out.print("@");
            out.print(System.identityHashCode(this));
            out.println(" {");
            out.print(nindent);
            out.print("file = ");
            out.print(file);
            out.println(";");
            out.print(nindent);
            out.print("lastModifiedCache = ");
            out.print(lastModifiedCache);
            out.print(" (");
            out.print(new Date(lastModifiedCache));
            out.println(");");
            out.print(indent);
            out.print("}");
        }

        private File file;
        private long lastModifiedCache;
        private boolean existsCache;
    }

    // - Class scope ------------------------------------------------------------------------------

    private static Object initializedGlobalLock = new Object() { };
    /**
     * Set once by initialize under initializedGlobalLock, and read by isInitialized so register
     * knows whether it must initialize a newcomer itself.
     */
    private static boolean initializedGlobal;

    /**
     * Works on a snapshot taken under the configurations lock, so initialization runs without
     * holding that lock and register can add entries meanwhile. A failure in one configuration is
     * swallowed so the rest still run.
     */
    public static void updateAllConfigurations() {
        Iterator configurationIterator;
        synchronized (configurations) {
            configurationIterator = new ArrayList(configurations).iterator();
        }

        while (configurationIterator.hasNext()) {
            Configuration configuration = (Configuration) configurationIterator.next();
            if (configuration != null) {
                try {
                    configuration.initializeConfiguration0();
                }
                catch (Throwable ignored) {
                }
            }
        }
    }

    static {
        // Reloading is off when indepth.j2ee.config.reload is exactly "false". Otherwise
        // indepth.j2ee.reloadSecs wins, then indepth.j2ee.config.reload, then the default of 300
        // seconds. Example: setting only config.reload=60 gives 60. A non-numeric value falls
        // through to the next default, as Integer.getInteger does.
        if ("false".equals(System.getProperty("indepth.j2ee.config.reload"))) {
            interval = -1;
        }
        else {
            interval = Integer.getInteger(
                "indepth.j2ee.reloadSecs",
                Integer.getInteger("indepth.j2ee.config.reload", new Integer(Configuration.DEFAULT_RELOAD)).intValue()
            ).intValue();
        }
        // The thread is created here but started only by initialize.
        resourceMonitorThread = new ResourceMonitorThread();
    }

    /**
     * A single daemon thread at minimum priority that owns the list of monitored resources and
     * reloads their dependents.
     */
    private static class ResourceMonitorThread extends Thread {
        ResourceMonitorThread() {
            super();
            setName("Precise-Resource-Monitor");
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Adds a configuration dependant resource.
         */
        public void addResourceMonitor(Resource resource, Configuration configuration) {
            // If an equal resource is already monitored, that existing one receives the
            // configuration, so its cached time stays and the passed resource is discarded. A new
            // resource is appended at the end and never placed into a null slot. The dependent is
            // added after the resources lock is released, under the resource's own lock.
            Resource monitorResource;
            synchronized (resources) {
                int index = resources.indexOf(resource);
                if (index >= 0) {
                    monitorResource = (Resource) resources.elements[index];
                }
                else {
                    index = resources.size;
                    int nsize = resources.size + 1;
                    resources.ensureCapacity(nsize);
                    resources.elements[index] = resource;
                    resources.size = nsize;
                    monitorResource = resource;
                }
            }

            monitorResource.addConfiguration(configuration);
        }

        /**
         * Removes from monitoring from a configuration dependant resource.
         */
        public void removeResourceMonitor(Resource resource, Configuration configuration) {
            Resource monitorResource;
            synchronized(resources) {
                // When removal leaves the resource with no dependents, it stops being monitored.
                // The last slot is dropped by shrinking size; any other slot is set to null so
                // later indexes do not shift, and run and removeAllResourceMonitors skip such null
                // slots.
                int index = resources.indexOf(resource);
                if (index < 0) {
                    return;
                }
                monitorResource = (Resource) resources.elements[index];
                monitorResource.removeConfiguration(configuration);
                if (monitorResource.getConfigurations().isEmpty()) {
                    if (index == resources.size - 1) {
                        resources.size--;
                    }
                    else {
                        resources.elements[index] = null;
                    }
                }
            }
        }

        /**
         * Removes from monitoring any configuration dependants for a configuration.
         */
        public void removeAllResourceMonitors(Configuration configuration) {
            // Applies the same pruning as removeResourceMonitor to every non-null resource, so the
            // configuration drops out of each resource it was attached to.
            Resource monitorResource;
            synchronized (resources) {
                for (int index = 0; index < resources.size; index++) {
                    monitorResource = (Resource) resources.elements[index];
                    if (monitorResource != null) {
                        monitorResource.removeConfiguration(configuration);
                        if (monitorResource.getConfigurations().isEmpty()) {
                            if (index == resources.size - 1) {
                                resources.size--;
                            }
                            else {
                                resources.elements[index] = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * A thread loop that reloads relevant configurations when a dependent resource changes.
         * Thread exits when reloading is disabled (an interval of -1).
         * Wakes up every interval seconds, or without waiting if configurations are already pending reload.
         */
        public void run() {
            // The flag is set before the disabled check, so waitUntilRunning in initialize returns
            // even when reloading is off.
            synchronized (running) {
                running[0] = true;
                running.notifyAll();
            }
            if (interval == -1) {
                // Permanently disabled.
                return;
            }
            while (true) {
                try {
                    boolean debug = false;
                    debug = TraceTrace.isTraceLevelEnabled(TraceLevel.DEBUG);
                    if (debug) {
                        TraceTrace.log(TraceLevel.DIAGNOSTIC, this, "resource_monitor", new Object[] {
                            "sleep",
                            new Long(interval * 1000L)
                        });
                    }

                    Set configurationsToReload;

                    // find changed resources and gather unique configurations to reload.
                    synchronized (configurationsChanged) {
                        // Waiting happens only when nothing is pending. An interval of 0 makes
                        // wait(0) block until notified; an interval of 300 waits up to 300000 ms.
                        if (configurationsChanged.size() == 0) {
                            if (interval == -1) {
                                // Reloading was disabled after the thread started.
                                return;
                            }
                            // Wait until a configuration schedules itself for reload or the reload interval expires.
                            configurationsChanged.wait(interval * 1000L);
                        }

                        // Every resource is polled after each wake-up, and null slots left by
                        // removal are skipped. A changed resource adds all its dependents to the
                        // pending set and adds itself to resourcesChanged.
                        for (Iterator resourceIterator = resources.iterator(); resourceIterator.hasNext(); ) {
                            Resource resource = (Resource) resourceIterator.next();
                            if (debug) {
                                TraceTrace.log(TraceLevel.DIAGNOSTIC, this, "resource_monitor", new Object[] {
                                    "resource",
                                    resource
                                });
                            }
                            if (resource != null && resource.isChanged()) {
                                if (debug) {
                                    TraceTrace.log(TraceLevel.DIAGNOSTIC, this, "resource_monitor", new Object[] {
                                        "reload",
                                        resource
                                    });
                                }
                                configurationsChanged.addAll(resource.getConfigurations());
                                resourcesChanged.add(resource);
                            }
                        }

                        // Copy and clear out changed configurations.
                        configurationsToReload = new HashSet(configurationsChanged);
                        // Copying into a set and clearing under the lock means each configuration
                        // reloads once per pass, even if several of its resources changed, and the
                        // reloads run without holding the lock.
                        configurationsChanged.clear();
                    }

                    // Reload changed configurations.
                    if (configurationsToReload.size() > 0) {
                        for (Iterator configurationIterator = configurationsToReload.iterator(); configurationIterator.hasNext(); ) {
                            Configuration configuration = (Configuration) configurationIterator.next();
                            if (debug) {
                                TraceTrace.log(TraceLevel.DIAGNOSTIC, this, "resource_monitor", new Object[] {
                                    "reload",
                                    configuration
                                });
                            }
                            if (configuration != null) {
                                try {
                                    // Each configuration receives the whole set of resources that
                                    // changed in this pass, not only its own; a failing reload is
                                    // logged and the others continue.
                                    configuration.reload0(resourcesChanged);
                                }
                                catch (Throwable ignored) {
                                    TraceTrace.ignored(this, ignored);
                                }
                            }
                        }
                        // Cleared only after every reload has seen it, ready for the next pass.
                        resourcesChanged.clear();
                    }
                }
                catch (Throwable unexpected) {
                    // Any other error is printed and logged and the loop continues, so the thread
                    // keeps running until reloading is disabled.
                    unexpected.printStackTrace();
                    TraceTrace.unexpected(this, unexpected);
                }
            }
        }

        /**
         * The unsynchronized first check is a fast path; the loop under the lock guards against
         * spurious wake-ups.
         */
        public void waitUntilRunning() throws InterruptedException {
            if (!running[0]) {
                synchronized (running) {
                    while (!running[0]) {
                        running.wait();
                    }
                }
            }
        }

        /**
         * The monitored resources; this list may contain null slots after removals.
         */
        private UnsafeList resources = new UnsafeList();
        /**
         * A one-element array that serves both as the started flag and as the monitor that run and
         * waitUntilRunning synchronize on.
         */
        private boolean[] running = new boolean[1];
        /**
         * Configurations pending reload; this set is also the lock and wait target of the monitor
         * loop.
         */
        private final Set configurationsChanged = new HashSet();
        /**
         * Resources found changed in the current pass, handed to each reload.
         */
        private final Set resourcesChanged = new HashSet();
    }

    /**
     * Global list of all configurations. Used for reloading.
     */
    private static final List configurations = new LinkedList();

    private static final ResourceMonitorThread resourceMonitorThread;
    /**
     * Reload period in seconds, or -1 when reloading is disabled; shared by all configurations.
     */
    private static int interval;

    // Default frequency (in seconds) with which configuration will reread files and update the contents.
    private static final int DEFAULT_RELOAD = 300;

    /**
     * Does its work only once per JVM; later calls return at once. It starts the monitor thread,
     * waits until the thread has begun, then initializes every configuration registered so far. An
     * interrupt during the wait is swallowed and setup continues.
     */
    public static void initialize() {
        synchronized (initializedGlobalLock) {
            if (initializedGlobal) {
                return;
            }
            initializedGlobal = true;
            resourceMonitorThread.start();
            try {
                resourceMonitorThread.waitUntilRunning();
            }
            catch (InterruptedException ignored) { }

            updateAllConfigurations();
        }
    }

    protected Configuration() {
        super();
    }

    /**
     * Adds this configuration to the global list once; repeated calls return early. If global
     * initialization has already happened, the configuration is initialized here, outside the
     * lock; otherwise initialize does it later.
     */
    protected void register() {
        boolean initialize = false;
        synchronized (Configuration.configurations) {
            if (Configuration.configurations.contains(this)) {
                return;
            }
            Configuration.configurations.add(this);
            if (isInitialized()) {
                initialize = true;
            }
        }
        if (initialize) {
            initializeConfiguration0();
        }
    }

    /**
     * Reflects the global flag set by initialize, not whether this instance has run its own
     * initialization.
     */
    public boolean isInitialized() {
        return Configuration.initializedGlobal;
    }

    /**
     * The default first initialization is a reload with no changed resources, which fires the
     * listeners.
     */
    protected void initializeConfiguration() {
        reload(null);
    }

    // - Private
    private void initializeConfiguration0() {
        // The per-instance flag is set before initializeConfiguration runs, so a failed
        // initialization is not retried by later calls.
        if (initialized) {
            return;
        }
        initialized = true;
        initializeConfiguration();
    }

    /**
     * listeners is transient, so it is recreated after deserialization; without it, the
     * synchronized blocks on listeners would throw. listenersCache also comes back null and is
     * rebuilt on the next fire.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.listeners = new ArrayList();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * Add a File as part of a Configuration. The modification time of each
     * Configuration will be monitored, and if it is modified, the configuration
     * will reload.
     */
    protected void addFileResource(File file) {
        if (file == null) {
            return;
        }
        resourceMonitorThread.addResourceMonitor(new FileResource(file), this);
    }

    /**
     * Remove a File from the resources monitored for this Configuration.
     */
    protected void removeFileResource(File file) {
        resourceMonitorThread.removeResourceMonitor(new FileResource(file), this);
    }

    /**
     * Remove all file resources that this configuration depends on.
     */
    protected void removeAllResources() {
        resourceMonitorThread.removeAllResourceMonitors(this);
    }

    public ConfigurationListener[] getConfigurationListeners() {
        ConfigurationListener[] listeners;
        synchronized (this.listeners) {
            // Returns a copy, so callers may keep it while listeners are added or removed.
            listeners = (ConfigurationListener[]) this.listeners.toArray(new ConfigurationListener[0]);
        }
        return listeners;
    }

    /**
     * Register a configuration listener.
     */
    public void addConfigurationListener(ConfigurationListener listener) {
        // Null and duplicate listeners are ignored. Each change clears listenersCache so the next
        // fire takes a fresh snapshot.
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            listenersCache = null;
        }
    }

    public void removeConfigurationListener(ConfigurationListener listener) {
        synchronized (listeners) {
            int index = listeners.indexOf(listener);
            if (index < 0) {
                return;
            }
            listeners.remove(index);
            listenersCache = null;
        }
    }

    protected void fireConfigurationChanged() {
        // Uses the cached snapshot, so listeners added or removed during a fire do not affect the
        // current loop. A listener that throws is logged and the rest are still called.
        ConfigurationListener[] listeners = getConfigurationListenersCache();
        int listenerCount = listeners != null ? listeners.length : 0;
        for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
            try {
                listeners[listenerIndex].configurationChanged(this);
            }
            catch (Throwable ignored) {
                TraceTrace.ignored(this, ignored, new Object[] { "fire_configuration_changed" });
            }
        }
    }

    /**
     * Rebuilds the array only after add or remove has cleared it.
     */
    private ConfigurationListener[] getConfigurationListenersCache() {
        ConfigurationListener[] listeners = listenersCache;
        if (listeners == null) {
            listenersCache = listeners = getConfigurationListeners();
        }
        return listeners;
    }

    /**
     * Reloads properties from a property files or by any other means required.
     */
    protected void reload(Collection resources) {
        // An override that does not call this base version must fire the listeners itself, or they
        // are not notified.
        fireConfigurationChanged();
    }

    private void reload0(Collection resources) {
        // Called by the monitor thread. A configuration whose first initialization has not run yet
        // is initialized instead of reloaded.
        if (!initialized) {
            initializeConfiguration0();
        }
        else {
            reload(resources);
        }
    }

    protected File getGlobalConfigurationDir() {
        return new File(ConfigManager.getGlobalConfigDirectoryName());
    }

    protected File getGlobalConfigurationFile(String filename) {
        return new File(getGlobalConfigurationDir(), filename);
    }

    protected File getConfigurationDir() {
        // Standalone mode reads from the home configuration directory; otherwise the configuration
        // directory named by ConfigManager is used.
        if (ConfigManager.isStandAloneMode()) {
            return new File(ConfigManager.getHomeConfigDirectoryName());
        }
        else {
            return new File(ConfigManager.getConfigDirectoryName());
        }
    }

    protected File getConfigurationFile(String filename) {
        return new File(getConfigurationDir(), filename);
    }

    /**
     * Changes the static interval for every configuration. The monitor thread reads it on its next
     * pass, and -1 stops the thread the next time nothing is pending.
     */
    void setReloadInterval(int interval) {
        Configuration.interval = interval;
    }

    public String expand(String string) {
        return expand(string, null);
    }

    /**
     * Replaces each ${name} in the string with the value from the expander,
     * falling back to the configuration attribute of that name.
     */
    public String expand(String string, Expander expander) {
        if (string == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        char[] chars = string.toCharArray();
        int length = string.length();
        // Each step handles one of three cases: a ${ placeholder, a lone $, or a run of plain text
        // up to the next $. Example: "a${x}b" with x resolving to 1 appends "a", then "1", then
        // "b", giving "a1b".
        for (int start = 0, end; start < length;) {
            if (chars[start] == '$' && start + 1 < length && chars[start + 1] == '{') {
                // An unclosed placeholder runs to the end of the string: "${x" still looks up x,
                // and end then passes length, which ends the loop.
                for (end = start + 2; end < length && chars[end] != '}'; end++) {
                    // Do nothing.
                }
                String name = "";
                if (end > start) {
                    name = new String(chars, start + 2, end - (start + 2));
                }
                String value = null;
                end++;
                if (expander != null) {
                    value = expander.expand(name);
                }
                // Expander results take precedence, and a null falls back to getAttribute. A
                // placeholder with no value is dropped from the output, so "a${missing}b" gives
                // "ab".
                if (value == null) {
                    value = getAttribute(name);
                }
                if (value != null) {
                    buffer.append(value);
                }
                start = end;
            }
            else if (chars[start] == '$') {
                // A $ not followed by { is kept as is.
                buffer.append('$');
                end = start + 1;
                start = end;
            }
            else {
                char c;
                end = start;
                int last = start;
                for (; end < length && (c = chars[end]) != '$'; last++, end++) {
                    chars[last] = chars[end];
                }
                buffer.append(chars, start, last - start);
                start = end;
            }
        }
        return buffer.toString();
    }

    /**
     * Resolves an attribute name, optionally followed by ",options", to its value.
     */
    protected String getAttribute(String name) {
        // Text after the first comma becomes the options and is removed from the name; for
        // example, "now,yyyy" formats the current date with the pattern yyyy. The name must be
        // non-null; expand passes at least an empty string.
        String options = null;
        int indexOfComma = name.indexOf(",");
        if (indexOfComma >= 0) {
            options = name.substring(indexOfComma + 1);
            name = name.substring(0, indexOfComma);
        }
        if ("indepth.j2ee.server_id".equals(name)) {
            return ConfigManager.getServerId();
        }
        else if ("indepth.j2ee.jvm_id".equals(name)) {
            // A null, empty or "0" serial yields the server id alone. Otherwise the trimmed serial
            // is appended after an underscore, so server id S with serial " 7 " gives S_7.
            String serial = ConfigManager.getSerialNumber();
            if (serial == null || serial.equals("") || serial.equals("0")) {
                return ConfigManager.getServerId();
            }
            else {
                return ConfigManager.getServerId() + '_' + serial.trim();
            }
        }
        else if ("indepth.j2ee.home".equals(name)) {
            return ConfigManager.getHomeDirectoryName();
        }
        else if ("now".equals(name)) {
            if (options != null) {
                return new SimpleDateFormat(options).format(new Date());
            }
            return new Date().toString();
        }
        else if ("system.".regionMatches(0, name, 0, 7)) {
            return BootstrapProperties.getInstance().getProperty(name.substring(7));
        }
        else {
            return BootstrapProperties.getInstance().getProperty(name);
        }
    }

    // - Instance scope ---------------------------------------------------------------------------

    private boolean initialized;
    private transient List listeners = new ArrayList();
    /**
     * Snapshot of the listeners used by fireConfigurationChanged; null means it must be rebuilt.
     */
    private transient ConfigurationListener[] listenersCache;
}
