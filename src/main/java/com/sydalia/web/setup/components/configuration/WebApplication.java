/*
 * Application without per-version data. Its capability flags and dialog id are read once from the
 * "app-versions" element's own attributes. Every query returns these stored values whatever
 * parameters it is given.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;
import java.util.List;

public class WebApplication extends Application {

    private boolean m_isServer;
    private boolean m_isDynamicInst;
    private boolean m_isExtended;
    private String m_instrumentationDialogId;
    private boolean m_isNetworkSupported;

    @Override
    protected void initAppVersionsData(Conf configuration) {
        m_isServer = Boolean.parseBoolean(configuration.getAttributeValue("server"));
        m_isDynamicInst = Boolean.parseBoolean(configuration.getAttributeValue("dynamic-inst"));
        m_isExtended = Boolean.parseBoolean(configuration.getAttributeValue("extended"));
        m_instrumentationDialogId = configuration.getAttributeValue("inst-dialog-id");
        m_isNetworkSupported = Boolean.parseBoolean(configuration.getAttributeValue("network"));
    }

    @Override
    public List<ApplicationVersion> getApplicationVersions() {
        return new LinkedList<ApplicationVersion>();
    }

    @Override
    public List<String> getApplicationVersionNames() {
        return new LinkedList<String>();
    }

    /**
     * The parameters argument is ignored here and in the other capability methods.
     */
    @Override
    public boolean isServerSideEnabled(Parameters parameters) {
        return m_isServer;
    }

    @Override
    public boolean isDynamicInstEnabled(Parameters parameters) throws PssInternalException {
        return m_isDynamicInst;
    }

    @Override
    public boolean isExtendedEnabled(Parameters parameters) throws PssInternalException {
        return m_isExtended;
    }

    @Override
    public String getInstrumentationDialogId(Parameters parameters) throws PssInternalException {
        return m_instrumentationDialogId;
    }

    @Override
    public boolean isNetworkSupported(Parameters parameters) throws PssInternalException {
        return m_isNetworkSupported;
    }
}
