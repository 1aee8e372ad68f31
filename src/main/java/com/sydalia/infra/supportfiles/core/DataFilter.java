/*
 * Base for filters that decide whether a collected file is kept. getFilter builds one from a
 * <filter> XML element and gives it the server before parsing its parameters, because parameter
 * parsing uses the server. Callers then ask isValidFile for each file name.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;

import org.jdom.Element;

public abstract class DataFilter {

    protected Server m_server;

    public static DataFilter getFilter(Element settings, Server server)
        throws PssInternalException {

        if (settings == null || (!settings.getName().equals("filter"))) {
            throw new InfraException(null, "Not a filter element");
        }

        // determine filter type
        String filterType = settings.getAttributeValue("type");

        if (filterType == null) {
            throw new InfraException(null, "Invalid filter type");
        }

        // Every filter built here is a DataFilterByDate; the type attribute only has to be
        // present, and its value is not checked further.
        DataFilter filter = new DataFilterByDate();

        filter.setServer(server);
        filter.setParameters(settings.getChild("params"));

        return filter;
    }

    protected void setServer(Server server) {
        m_server = server;
    }

    protected abstract void setParameters(Element paramsElement)
        throws PssInternalException;

    public abstract boolean isValidFile(String fileName, FileInfo file)
        throws PssInternalException;

}
