/*
 * Process-wide property store: a single instance, created and registered during class
 * initialization, layers the configuration directory's system.properties over the JVM system
 * properties. reload resets the store, adds the file as a resource, loads it, hands the resource
 * list to Configuration, and then sets the reload interval from the loaded values. The typed
 * getters trim and parse a value and fall back to the given default when it is missing or
 * unparsable, logging a warning when parsing fails.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.trace.TraceTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

public class SystemConfiguration extends Configuration {

    // Static Instance /////////////////////////////////////////////////////////

    public static SystemConfiguration getInstance() { return instance; }

    // Constructors ////////////////////////////////////////////////////////////

    private SystemConfiguration() {
        // System properties serve as defaults, so a key not in the loaded file still answers with
        // the JVM's value.
        properties = new Properties(System.getProperties());
        // Loading happens only once Configuration reports initialization; before that the instance
        // holds the system properties alone.
        if (isInitialized()) reload(null);
    }

    // Mutator Operations //////////////////////////////////////////////////////

    public void reset() {
        removeAllResources();
        // A new Properties drops every file-loaded key while keeping the system-property defaults.
        properties = new Properties(System.getProperties());
    }

    // Protected Operations ////////////////////////////////////////////////////

    protected void reload(final Collection resources) {
        // Starting from reset means a key removed from the file also disappears after the reload.
        reset();

        addFileResource(getSystemPropertiesFile());

        final File file = getSystemPropertiesFile();
        final Properties reloaded = new Properties();
        
        FileInputStream in = null;

        try {
            in = new FileInputStream(file);
            // File values go straight into properties and override same-named system properties.
            properties.load(in);
            
            for (final Enumeration ikey = reloaded.keys(); ikey.hasMoreElements(); ) {
                final String key = (String)ikey.nextElement();
                final String value = reloaded.getProperty(key);
                
                properties.setProperty(key, value);
                
                TraceTrace.log(TraceLevel.DEBUG, this, "property", new Object[] { key, value });
            }
        } catch (final IOException ignored) {
            // A missing or unreadable file is logged and the system-property defaults stay in
            // effect; the rest of reload still runs.
            TraceTrace.log(TraceLevel.DEBUG, this, "ignored", ignored);
            TraceTrace.log(TraceLevel.INFO, this, "Could not load runtime properties from " + file + ".");
            TraceTrace.log(TraceLevel.INFO, this, "Using default runtime properties.");
        } finally {
            if (null != in) {
                try { in.close(); } catch (final IOException ignored) { TraceTrace.log(TraceLevel.DEBUG, this, "ignored", ignored); }
            }
        }

        // The superclass reload runs only after the file is loaded, and the interval is read after
        // that.
        super.reload(resources);

        // indepth.j2ee.reloadSecs wins, then indepth.j2ee.config.reload, then 15; e.g. with only
        // config.reload=30 set the result is 30, and reloadSecs=abc logs a warning and falls back
        // to the next choice.
        setReloadInterval(getInteger("indepth.j2ee.reloadSecs", getInteger("indepth.j2ee.config.reload", 15)));
    }

    // Property Operations /////////////////////////////////////////////////////

    public File getSystemPropertiesFile() {
        return getConfigurationFile("system.properties");
    }

    public String getProperty(final String key) {
        // Falls back to the system-property defaults, and to null if neither has the key.
        return properties.getProperty(key);
    }

    public String getProperty(final String key, final String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Boolean getBoolean(final String key) {
        return getBoolean(key, (Boolean)null);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        // Unlike the Boolean overloads, this one never returns null.
        Boolean value = getBoolean(key, (Boolean)null);

        if (null == value)
        value = defaultValue ? Boolean.TRUE : Boolean.FALSE;

        return value;
    }

    public Boolean getBoolean(final String key, final Boolean defaultValue) {
        final String value = properties.getProperty(key);
        
        if (null == value) return defaultValue;
        
        try {
            // Boolean.valueOf treats only "true", ignoring case, as true, so " TRUE " gives true
            // and "1" or "yes" give false.
            return Boolean.valueOf(value.trim());
        } catch (final Throwable unexpected) {
            TraceTrace.log(TraceLevel.WARNING, this, "property_error", unexpected, value);
            return defaultValue;
        }
    }

    public Integer getInteger(final String key) {
        return getInteger(key, (Integer)null);
    }

    public Integer getInteger(final String key, final int defaultValue) {
        // A missing or unparsable value becomes the given int.
        Integer value = getInteger(key, (Integer)null);

        if (null == value)
        value = new Integer(defaultValue);

        return value;
    }

    public Integer getInteger(final String key, final Integer defaultValue) {
        final String value = properties.getProperty(key);
        
        if (null == value) return defaultValue;
        
        try {
            // Accepts only decimal text after trimming: " 42 " gives 42, while "4.2" or an
            // out-of-range number logs a warning and returns the default.
            return new Integer(value.trim());
        } catch (final Throwable unexpected) {
            TraceTrace.log(TraceLevel.WARNING, this, "property_error", unexpected, value);
            return defaultValue;
        }
    }

    public Long getLong(final String key) {
        return getLong(key, (Long)null);
    }

    public Long getLong(final String key, final long defaultValue) {
        Long value = getLong(key, (Long)null);

        if (null == value)
        value = new Long(defaultValue);

        return value;
    }

    public Long getLong(final String key, final Long defaultValue) {
        final String value = properties.getProperty(key);
        
        if (null == value) return defaultValue;
        
        try {
            // Parsed like getInteger, but to a long.
            return new Long(value.trim());
        } catch (final Throwable unexpected) {
            TraceTrace.log(TraceLevel.WARNING, this, "property_error", unexpected, value);
            return defaultValue;
        }
    }

    // Class Implementation ////////////////////////////////////////////////////

    private Properties properties = new Properties();

    private static final SystemConfiguration instance =
    new SystemConfiguration();
    static {
    	// Registration follows construction in the static initializer, so it runs once per class
    	// load.
    	instance.register();
    }
    // Interface Serializable //////////////////////////////////////////////////

    private static final long serialVersionUID = 1;

}
