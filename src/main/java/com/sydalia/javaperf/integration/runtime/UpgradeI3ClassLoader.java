/*
 * Provides a single loader, parented by I3ClassLoader, whose own URLs are every entry of <j2ee
 * home>/lib/ext, read once during class initialization. If the runtime configuration has no j2ee
 * home at that moment, the loader keeps no URLs of its own and nothing adds any later, so lookups
 * that are not for java.* names go on to the parent.
 */
package com.sydalia.javaperf.integration.runtime;

import java.io.File;

public class UpgradeI3ClassLoader extends IntegrationClassLoader {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static UpgradeI3ClassLoader getInstance() {
        return instance;
    }

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    private UpgradeI3ClassLoader() {
        super(I3ClassLoader.getInstance());

        RuntimeConfiguration runtimeConfiguration = RuntimeConfiguration.getInstance();
        File j2eeHome = runtimeConfiguration.getIndepthJ2EEHome();

        if (j2eeHome == null) {
            return;
        }

        synchronized (this) {
            File extHome = new File(new File(j2eeHome, "lib"), "ext");

            addExtensionDir(extHome);
        }
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private static final UpgradeI3ClassLoader instance = new UpgradeI3ClassLoader();
}
