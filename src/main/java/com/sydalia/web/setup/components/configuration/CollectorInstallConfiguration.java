/*
 * Loads the collector installation settings file once and keeps the web server types it defines.
 * Each "web-server" element is instantiated through InstanceFactory and cast to WebServerType.
 * Types are kept in file order in a list and indexed by name in a map. Lookups by name, taken
 * directly or from the "web-type" parameter, throw when the name is unknown.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectorInstallConfiguration {
    /**
     * A relative path, so it resolves against the process working directory.
     */
    public static final String SETTINGS_FILE = "./products/i3fp/registry/products/indepth-web/collector_install.xml";

    /**
     * Created lazily by getInstance on its first call and reused for every later call.
     */
    private static CollectorInstallConfiguration m_instance = null;
    private List<WebServerType> m_webServerTypes = new ArrayList<WebServerType>();
    private Map<String, WebServerType> m_webServerTypesByName = new HashMap<String, WebServerType>();

    /**
     * Initializes the logger before reading the file. An element whose class is not a
     * WebServerType fails at the cast.
     */
    private CollectorInstallConfiguration() {
        Logger.init();
        Conf configuration = ConfFactory.createXMLConf(SETTINGS_FILE);
        Iterator<Conf> iter = configuration.getConfs("web-server");
        while (iter.hasNext()) {
            Conf webServerConfiguration = iter.next();
            WebServerType webServer = (WebServerType) InstanceFactory.newInstance(webServerConfiguration);
            m_webServerTypes.add(webServer);
            // If two elements share a name, both stay in the list but the map keeps only the later
            // one.
            m_webServerTypesByName.put(webServer.getName(), webServer);
        }
    }

    public static CollectorInstallConfiguration getInstance() {
        if (m_instance == null) m_instance = new CollectorInstallConfiguration();
        return m_instance;
    }

    public List<WebServerType> getWebServerTypes() {
        return m_webServerTypes;
    }

    /**
     * Reads the "web-type" parameter, passing true as the second argument, and resolves it by
     * name.
     */
    public WebServerType getWebServerType(Parameters parameters) throws PssInternalException {
        String type = parameters.getParameterValue("web-type", true);
        return getWebServerType(type);
    }

    /**
     * Throws an InfraException when the name is missing or null. Its message lists every known
     * name so the user can choose a valid one.
     */
    public WebServerType getWebServerType(String type) throws PssInternalException {
        WebServerType webServerType = m_webServerTypesByName.get(type);
        if (webServerType == null) {
            String values = new EnhancedSet<String>(m_webServerTypesByName.keySet()).toNiceString();
            throw new InfraException(null, "invalid web server type: " + type + ". Specify one of: " + values);
        }
        return webServerType;
    }
}
