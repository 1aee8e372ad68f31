package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;

import java.net.URL;

/**
 * Singleton loader whose parent is the loader of the integration runtime. It adds every entry of <j2ee home>/lib/i3cache/lib,
 * again whenever the runtime configuration changes.
 */
public class CommonClassLoader extends IntegrationClassLoader implements ConfigurationListener {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static CommonClassLoader getInstance() {
        return instance;
    }

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    private CommonClassLoader() {
        super(IntegrationClassLoader.class.getClassLoader());

        // Called by hand so the cache entries are added at construction time if the home is
        // already known.
        configurationChanged(null);

        (RuntimeConfiguration.getInstance()).addConfigurationListener(this);
    }

  // ---------------------------------------------------------------------------
  //  ConfigurationListener Methods
  // ---------------------------------------------------------------------------

  // com.sydalia.javaperf.util.ConfigurationListener ---------------------------

    public void configurationChanged(Configuration configuration) {
        RuntimeConfiguration runtimeConfiguration = RuntimeConfiguration.getInstance();

        if (runtimeConfiguration.getIndepthJ2EEHome() == null) {
            return;
        }

        synchronized (this) {
            URL[] urls = getI3LIBCacheURLs();

            for (int i = 0; i < urls.length; i++) {
                addExtension(urls[i]);
            }
        }
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private static final CommonClassLoader instance = new CommonClassLoader();
}
