/*
 * Reads named communication settings from a registry-cache file and memoizes the values in a
 * static map shared by all instances. On a miss, getParmWorker reads the settings element and
 * falls back to the caller's default on any error. Whatever comes back, including the default, is
 * cached, so later calls do not read the registry again until clearCache replaces the map.
 */
package com.sydalia.infra.communication.core;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

public class CachedParameters {

    /**
     * clearCache swaps in a new map instead of clearing the old one, and volatile makes readers
     * see the new reference; gets and puts on the HashMap itself synchronize on that map.
     */
    private static volatile HashMap<String, String> m_memoryCache = new HashMap<String, String>();

    private String m_product;

    public CachedParameters(String theProduct) {
        m_product = theProduct;
    }

    public static void clearCache() {
        m_memoryCache = new HashMap<String, String>();
    }

    public boolean getParmAsBoolean(String name, boolean defaultValue) throws CommunicationException {
        // The default travels as the string "true" or "false". The result is parsed so that only a
        // case-insensitive "true" gives true.
        String result = getParm(name, new Boolean(defaultValue).toString());
        return new Boolean(result);
    }

    public String getParm(String name, String defaultValue) throws CommunicationException {
        // A local copy of the reference makes the get and the put lock and touch the same map. A
        // put that happens after clearCache swapped the map lands in the old map.
        HashMap<String, String> cache = m_memoryCache;
        String value;
        synchronized (cache) {
            value = cache.get(name);
        }

        if (value == null) {
            try {
                value = getParmWorker(name, defaultValue);
            } catch (Exception e) {
                throw new CommunicationException("error getting parameter", e);
            }

            synchronized (cache) {
                cache.put(name, value);
            }
        }
        return value;
    }

    private String getParmWorker(String name, String defaultValue) throws PssInternalException {
        // The main-thread flag is set to false for the registry read and restored in finally, so a
        // failure does not leave it changed.
        boolean mainThreadStart = MainThread.isMainThread();
        try {
            String value;
            String filePath = CommunicationConsts.PATH_CONFIG + File.separator + "registry-cache.xml";

            MainThread.setMainThread(false);

            Element settings = QuickRegistry.getTree("/registry/products/infrastructure/communication/settings/", filePath);
            // If the named child is missing, getChild returns null and getText throws. That
            // exception is caught below, and the default is returned.
            value = settings.getChild(name).getText();

            return value;
        } catch (Exception e) {
            new CommunicationLogger(m_product).logFine("failed to get parameter (" + name + ") from registry. getting from cache.", e);
            return defaultValue;
        }

        finally {
            MainThread.setMainThread(mainThreadStart);
        }
    }
}
