/*
 * Callback run once per registration when the runtime configuration becomes initialized.
 */
package com.sydalia.javaperf.integration.runtime;

import java.util.EventListener;

public interface IntegrationClassLoaderListener extends EventListener {
    public void classLoadersAvailable();
}
