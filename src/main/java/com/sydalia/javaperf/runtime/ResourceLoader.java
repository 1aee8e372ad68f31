/*
 * Keeps one process-wide ResourceLoader that is chosen from system configuration and rebuilt
 * whenever that configuration changes. The static initializer registers a listener that calls
 * configurationChanged, which maps the configured name to a loader class and has
 * createResourceLoader build it by reflection. setResourceLoader can replace the loader, but the
 * next configuration change chooses again.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.plugin.PlugInManager;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;
import com.sydalia.javaperf.util.SystemConfiguration;

import java.net.URL;

/**
 * Loads {@link Resource resources}.
 */
public abstract class ResourceLoader {
    /**
     * Null before the first successful configuration and after "<disabled>" is chosen;
     * getResourceLoader returns it as it is.
     */
    private static ResourceLoader resourceLoader;

    static {
        try {
            SystemConfiguration.getInstance().addConfigurationListener(new ConfigurationListener() {
                public void configurationChanged(Configuration configuration) {
                    ResourceLoader.configurationChanged();
                }
            });
            // Chooses a loader at once rather than waiting for a configuration change event.
            configurationChanged();
        } catch (Throwable unexpected) {
            Trace.getInstance(ResourceLoader.class).log(TraceLevel.ERROR, "unexpected", unexpected);
        }
    }

    public static ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public static void setResourceLoader(ResourceLoader resourceLoader) {
        ResourceLoader.resourceLoader = resourceLoader;
    }

    public abstract Resource getResource(String name, ClassLoader classLoader);

    public abstract Resource getResource(URL url);

    private static void configurationChanged() {
        try {
            SystemConfiguration systemConfiguration = SystemConfiguration.getInstance();
            // Starting from the current loader means a failed creation or an incomplete custom
            // setting keeps the previous loader.
            ResourceLoader nresourceLoader = resourceLoader;
            // An unset property gives "<caching>", so the caching loader is the default.
            String resourceLoaderName = systemConfiguration.getProperty("indepth.j2ee.runtime.resourceLoader", "<caching>");
            if ("<disabled>".equals(resourceLoaderName)) {
                nresourceLoader = null;
            } else if ("<default>".equals(resourceLoaderName)) {
                nresourceLoader = createResourceLoader(resourceLoaderName, null, "com.sydalia.javaperf.runtime.DefaultResourceLoader", nresourceLoader);
            } else if ("<caching>".equals(resourceLoaderName)) {
                nresourceLoader = createResourceLoader(resourceLoaderName, null, "com.sydalia.javaperf.runtime.CachingResourceLoader", nresourceLoader);
            } else {
                String resourceLoaderPlugInID = systemConfiguration.getProperty("indepth.j2ee.runtime.resourceLoader.plugin", null);
                String resourceLoaderClassName = systemConfiguration.getProperty("indepth.j2ee.runtime.resourceLoader.class", null);
                // Both the plug-in id and the class name are needed; if either is missing the
                // loader is left unchanged.
                if (resourceLoaderPlugInID != null && resourceLoaderClassName != null) {
                    nresourceLoader = createResourceLoader("<custom>", resourceLoaderPlugInID, resourceLoaderClassName, nresourceLoader);
                }
            }

            resourceLoader = nresourceLoader;
        } catch (Throwable unexpected) {
            Trace.getInstance(ResourceLoader.class).log(TraceLevel.ERROR, "unexpected", unexpected);
        }
    }

    /**
     * Returns defaultResourceLoader whenever any step fails, so callers never get null from a
     * failed creation unless that default was null.
     */
    private static ResourceLoader createResourceLoader(String type, String plugInID, String className, ResourceLoader defaultResourceLoader) {
        ResourceLoader resourceLoader = defaultResourceLoader;

        try {
            ClassLoader classLoader = ResourceLoader.class.getClassLoader();
            if (plugInID != null) {
                PlugInManager plugInManager = PlugInManager.getInstance();
                plugInManager.getPlugIn(plugInID);
                classLoader = plugInManager.getPlugInClassLoader(plugInID);
            }

            Class resourceLoaderClass;
            // A null class loader falls back to the system class loader to find the class.
            if (classLoader == null)
                resourceLoaderClass = ClassLoader.getSystemClassLoader().loadClass(className);
            else
                resourceLoaderClass = classLoader.loadClass(className);
            // The class needs a public no-argument constructor; passing null for the parameter
            // types and arguments selects it.
            resourceLoader = (ResourceLoader) resourceLoaderClass.getConstructor(null).newInstance(null);
        } catch (Throwable unexpected) {
            Trace.getInstance(ResourceLoader.class).log(TraceLevel.ERROR, "unexpected", unexpected);
        }

        return resourceLoader;
    }
}
