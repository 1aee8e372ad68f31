/*
 * Provides a single loader, parented by CommonClassLoader, whose own URLs are every entry of <j2ee
 * home>/install/upgrade/ext, read once during class initialization. If the runtime configuration
 * has no j2ee home at that moment, the loader keeps no URLs of its own and nothing adds any later,
 * so lookups that are not for java.* names go on to the parent.
 */
package com.sydalia.javaperf.integration.runtime;

import java.io.File;

public class UpgradeClassLoader extends IntegrationClassLoader {

  // ---------------------------------------------------------------------------
  //  Class Methods
  // ---------------------------------------------------------------------------

    public static UpgradeClassLoader getInstance() {
        return instance;
    }

  // ---------------------------------------------------------------------------
  //  Constructors
  // ---------------------------------------------------------------------------

    private UpgradeClassLoader() {
        super(CommonClassLoader.getInstance());

        RuntimeConfiguration runtimeConfiguration = RuntimeConfiguration.getInstance();
        File j2eeHome = runtimeConfiguration.getIndepthJ2EEHome();

        if (j2eeHome == null) {
            return;
        }

        synchronized (this) {
            File upgradeExtHome = new File(new File(new File(j2eeHome, "install"), "upgrade"), "ext");

            addExtensionDir(upgradeExtHome);
        }
    }

  // ---------------------------------------------------------------------------
  //  Private Members
  // ---------------------------------------------------------------------------

    private static final UpgradeClassLoader instance = new UpgradeClassLoader();
}
