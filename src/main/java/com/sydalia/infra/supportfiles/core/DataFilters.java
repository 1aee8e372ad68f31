/*
 * Holds two ordered lists of filters, one for ordinary files and one for log files. They are
 * filled from the <files> and <logs> sections of the settings for a given mode, or merged from
 * another instance. A file is valid only when every filter in the matching list accepts it, so an
 * empty list accepts everything.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class DataFilters {

    private List<DataFilter> m_files_filters;
    private List<DataFilter> m_logs_filters;

    public DataFilters() {
        m_files_filters = new LinkedList<DataFilter>();
        m_logs_filters = new LinkedList<DataFilter>();
    }

    public void append(Element settings, Mode mode, Server server)
        throws PssInternalException {

        if (settings == null) {
            // nothing to do
            return;
        }

        Element files = settings.getChild("files");
        append(m_files_filters, files, mode, server);

        Element logs = settings.getChild("logs");
        append(m_logs_filters, logs, mode, server);
    }

    private void append(List<DataFilter> to,
        Element settings,
        Mode mode,
        Server server)
            throws PssInternalException {

        if (settings == null) {
            // nothing to do
            return;
        }

        // Only the child named after the mode is read. Every element under it must be a <filter>
        // element, or getFilter throws.
        Element list = settings.getChild(mode.toString());
        if (list == null) {
            // no filters for this mode
            return;
        }

        List<?> children = list.getChildren();

        if (children == null || children.isEmpty()) {
            return;
        }

        Iterator<?> iter = children.iterator();
        while (iter.hasNext()) {
            Element currentSet = (Element)iter.next();
            DataFilter filter = DataFilter.getFilter(currentSet, server);
            to.add(filter);
        }
    }

    public void append(DataFilters filters) {
        // Merging adds the other instance's filter objects by reference instead of copying them.
        m_files_filters.addAll(filters.m_files_filters);
        m_logs_filters.addAll(filters.m_logs_filters);
    }

    public boolean isValidFile(
        String fileName, FileInfo file, boolean isLogFile)
            throws PssInternalException {

        List<DataFilter> applyTo = null;
        if (isLogFile) {
            applyTo = m_logs_filters;
        }
        else {
            applyTo = m_files_filters;
        }

        if (applyTo == null) {
            // nothing to filter
            return true;
        }

        Iterator<DataFilter> iter = applyTo.iterator();
        while (iter.hasNext()) {
            DataFilter filter = iter.next();
            // Stops at the first rejecting filter, so later filters are not consulted and a date
            // filter then does no server lookup.
            if (!filter.isValidFile(fileName, file)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns how many filters isValidFile would apply to that kind of file.
     */
    public int getFilterSize(boolean isLogFile) {
        List<DataFilter> applyTo = null;
        if (isLogFile) {
            applyTo = m_logs_filters;
        }
        else {
            applyTo = m_files_filters;
        }

        if (applyTo == null) {
            return 0;
        }

        return applyTo.size();
    }
}
