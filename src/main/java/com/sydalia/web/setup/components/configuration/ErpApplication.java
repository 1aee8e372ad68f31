/*
 * Application whose capabilities vary by version. Each "ver" element under "app-versions" becomes
 * an ApplicationVersion, kept in file order and indexed by name. Every capability query reads the
 * "web-application-used-version" parameter, looks that version up, and returns the version's own
 * flag or dialog id.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ErpApplication extends Application{

    /**
     * The list keeps configuration order for display and the OA relevance check. The map serves
     * lookups by name; a duplicate name keeps only the later entry in the map.
     */
    private List<ApplicationVersion> m_versions = new ArrayList<ApplicationVersion>();
    private Map<String, ApplicationVersion> m_versionsByName = new HashMap<String, ApplicationVersion>();

    @Override
    protected void initAppVersionsData(Conf configuration) {
        Iterator<Conf> iter = configuration.getConfs("ver");
        while (iter.hasNext()) {
            Conf versionConf = iter.next();
            ApplicationVersion version = (ApplicationVersion) InstanceFactory.newInstance(versionConf);
            m_versions.add(version);
            m_versionsByName.put(version.getName(),version);
        }
    }

    @Override
    public List<ApplicationVersion> getApplicationVersions() {
        return m_versions;
    }

    @Override
    public List<String> getApplicationVersionNames() {
        // Builds a new list on each call, so changes made by the caller do not affect the stored
        // versions.
        List<String> applicationVersions = new LinkedList<String>();
        for(ApplicationVersion version : m_versions) {
            applicationVersions.add(version.getName());
        }
        return applicationVersions;
    }

    /**
     * Returns null when the parameter names no configured version.
     */
    public ApplicationVersion getApplicationVersion(Parameters parameters) throws PssInternalException {
        String version = parameters.getParameterValue("web-application-used-version", true);
        return m_versionsByName.get(version);
    }

    /**
     * Each delegate dereferences the looked-up version directly, so the chosen version name must
     * exist in the configuration.
     */
    @Override
    public boolean isServerSideEnabled(Parameters parameters) throws PssInternalException {
        return getApplicationVersion(parameters).isServerSideEnabled();
    }

    @Override
    public boolean isDynamicInstEnabled(Parameters parameters) throws PssInternalException {
        return getApplicationVersion(parameters).isDynamicInstEnabled();
    }

    @Override
    public boolean isNetworkSupported(Parameters parameters) throws PssInternalException {
        return getApplicationVersion(parameters).isNetworkSupported();
    }

    @Override
    public boolean isExtendedEnabled(Parameters parameters) throws PssInternalException {
        return getApplicationVersion(parameters).isExtendedEnabled();
    }

    @Override
    public String getInstrumentationDialogId(Parameters parameters) throws PssInternalException {
        return getApplicationVersion(parameters).getInstrumentationDialogId();
    }
}
