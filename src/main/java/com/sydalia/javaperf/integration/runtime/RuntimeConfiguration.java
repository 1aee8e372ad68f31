/*
 * Holds the runtime's home directories in a single configuration that registers itself at class
 * initialization and recomputes them on each reload. reload resolves the j2ee home from the
 * expanded property, takes the i3 home from the i3.home system setting or from two levels above
 * the j2ee home, calls the base reload, and then tells IntegrationClassLoader listeners that the
 * loaders are usable. Both directories stay null until the first reload after initialization.
 */
package com.sydalia.javaperf.integration.runtime;

import com.sydalia.javaperf.trace.TraceTrace;
import com.sydalia.javaperf.util.Configuration;
import com.sydalia.javaperf.util.SystemConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class RuntimeConfiguration extends Configuration {
    private static final long serialVersionUID = 1L;

    // ---------------------------------------------------------------------------
	//  Class Methods
	// ---------------------------------------------------------------------------

	public static RuntimeConfiguration getInstance() { return instance; }

	// ---------------------------------------------------------------------------
	//  Constructors
	// ---------------------------------------------------------------------------

	private RuntimeConfiguration() {}

	// ---------------------------------------------------------------------------
	//  Accessor Methods
	// ---------------------------------------------------------------------------

	public File getI3Home ()              { return (i3Home);             }
	public File getIndepthJ2EEHome ()       { return (indepthJ2EEHome);      }

	// ---------------------------------------------------------------------------
	//  com.sydalia.javaperf.util.Configuration
	// ---------------------------------------------------------------------------

	protected void reload(Collection resources) {
		// Before initialization nothing is computed and no event fires, so the homes stay null.
		if (isInitialized() == false) {
			return;
		}

		try {
			// The canonical form removes .. steps, so the parent steps below walk real
			// directories; on failure the previous value is kept.
			indepthJ2EEHome = new File(expand("${indepth.j2ee.home}")).getCanonicalFile();
		} catch (IOException unexpected) {
			TraceTrace.unexpected(this, unexpected);
		}

		// An explicit i3.home setting wins; it is expanded the same way and made canonical.
		String i3HomeProperty = (SystemConfiguration.getInstance()).getProperty("i3.home", null);
                if (i3HomeProperty != null) {
                    try {
                        i3Home = new File(expand(i3HomeProperty)).getCanonicalFile();
                    } catch (IOException unexpected) {
                        TraceTrace.unexpected(this, unexpected);
                    }
                } else {                        
                        if (indepthJ2EEHome != null) {
                            // Without that setting, the i3 home is two levels up: for
                            // /opt/x/products/j2ee it becomes /opt/x.
                            File productsHome = indepthJ2EEHome.getParentFile();
                            i3Home = productsHome.getParentFile();
                        }
                }

		// Runs only after both homes are updated, and the listener event only after it, so
		// listeners notified here read the new homes.
		super.reload(resources);

		//
		// Generate events
		//

		IntegrationClassLoader.fireClassLoadersAvailable();
	}

	// ---------------------------------------------------------------------------
	//  Private Members
	// ---------------------------------------------------------------------------

	// Instance Data -------------------------------------------------------------

	private File i3Home;
	private File indepthJ2EEHome;

	// Class Data ----------------------------------------------------------------

	private static final RuntimeConfiguration instance = new RuntimeConfiguration();

	static {
		// Registers the single instance when the class is initialized, so it is already registered
		// by the time getInstance is first used.
		instance.register();
	}
}
