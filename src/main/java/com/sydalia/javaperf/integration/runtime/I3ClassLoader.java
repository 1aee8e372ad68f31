package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.ConfigurationListener;

import java.net.URL;

/**
 * Singleton loader whose parent is CommonClassLoader. It adds every entry of <j2ee home>/lib/i3cache/ps,
 * again whenever the runtime configuration changes.
 */
public class I3ClassLoader extends IntegrationClassLoader implements ConfigurationListener {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static I3ClassLoader getInstance() {
        return instance;
    }

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    private I3ClassLoader() {
        super(CommonClassLoader.getInstance());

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
            URL[] urls = getI3PSCacheURLs();

            for (int i = 0; i < urls.length; i++) {
                addExtension(urls[i]);
            }
        }
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private static final I3ClassLoader instance = new I3ClassLoader();
}
