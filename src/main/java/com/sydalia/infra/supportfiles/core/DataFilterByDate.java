/*
 * Keeps or drops a file by age. A file matched by a configured fileset, and not by an excluded
 * fileset, is kept only if it was modified within the last max_hours hours. Parameters come from
 * <param> elements that each have a <name> and a <value>. The reference time is taken once, when
 * the filter is built, so every file checked by one instance is compared with the same moment.
 * With no filesets or no hour limit, every file passes.
 */
package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class DataFilterByDate extends DataFilter {

    /**
     * Stays null until a filesets parameter has at least one <fileset>; while it is null, the
     * filter accepts every file.
     */
    private List<DataFile> m_filesets;
    private List<DataFile> m_excludedFilesets;
    /**
     * Age limit in milliseconds. The -1 default, or any negative value from a negative max_hours,
     * turns the date check off.
     */
    private long m_max_time;
    /**
     * Single-entry set used to hand one name to DataFile.collect. isValidFile and isExcluded each
     * clear it and refill it first, and all calls on one instance share it.
     */
    private HashSet<String> m_file;
    private long m_currentDate;

    public DataFilterByDate() {
        m_max_time = (-1);
        m_file = new HashSet<String>();
        m_currentDate = System.currentTimeMillis();
    }

    public void setParameters(Element paramsElement)
        throws PssInternalException {

        List<?> params = paramsElement.getChildren("param");

        if (params == null || params.isEmpty()) {
            return;
        }

        Iterator<?> it = params.iterator();

        while (it.hasNext()) {

            Element param = (Element)it.next();

            String name = param.getChildText("name");

            // Unknown parameter names throw below. A repeated filesets or excluded_filesets
            // parameter that has entries replaces the earlier list instead of adding to it.
            if ("max_hours".equals(name)) {
                setHours(param);
                continue;
            }

            if ("filesets".equals(name)) {
                setFilesets(param);
                continue;
            }

            if ("excluded_filesets".equals(name)) {
                setExcludedFilesets(param);
                continue;
            }

            throw new InfraException(null, "Invalid parameter for a filter: "
                + name);
        }
    }

    private void setFilesets(Element param) throws PssInternalException {

        Element value = param.getChild("value");
        if (value == null) {
            return;
        }

        List<?> filesets = value.getChildren("fileset");
        if (filesets == null || filesets.isEmpty()) {
            return;
        }

        m_filesets = new LinkedList<DataFile>();
        Iterator<?> it = filesets.iterator();
        while (it.hasNext()) {
            Element fileset = (Element)it.next();
            DataFile file = new DataFile(fileset, m_server, null);
            m_filesets.add(file);
        }

    }

    private void setExcludedFilesets(Element param)
        throws PssInternalException {

        Element value = param.getChild("value");
        if (value == null) {
            return;
        }

        List<?> filesets = value.getChildren("fileset");
        if (filesets == null || filesets.isEmpty()) {
            return;
        }

        m_excludedFilesets = new LinkedList<DataFile>();
        Iterator<?> it = filesets.iterator();
        while (it.hasNext()) {
            Element fileset = (Element)it.next();
            DataFile file = new DataFile(fileset, m_server, null);
            m_excludedFilesets.add(file);
        }
    }

    private void setHours(Element param) throws PssInternalException {
        String value = param.getChildTextTrim("value");
        if (value == null) {
            return;
        }

        try {
            int hours = Integer.parseInt(value);
            // The 60L makes the product long, so large hour counts do not wrap as int arithmetic
            // would. For example, 24 hours gives 24 * 3,600,000 = 86,400,000 ms.
            m_max_time = hours * 60L * 60 * 1000;
        }
        catch(NumberFormatException e) {
            throw new InfraException(null, "Invalid number of hours: " + value);
        }
    }

    public boolean isValidFile(String fileName, FileInfo file)
        throws PssInternalException {

        if (m_filesets == null || m_max_time < 0) {
            return true;
        }

        m_file.clear();
        m_file.add(fileName);

        Iterator it = m_filesets.iterator();
        while (it.hasNext()) {
            DataFile fileset = (DataFile)it.next();
            // A non-empty result from collect is treated as the file belonging to that fileset.
            HashSet<String> result = fileset.collect(m_file);
            // The first fileset that matches a non-excluded file decides, through the date check.
            // A file that matches nothing, or that is excluded, falls through and is accepted.
            if (!(result.isEmpty()) && !isExcluded(fileName)) {

                try {
                    // Callers may pass no FileInfo. It is then fetched through a FilesHandler for
                    // the server, and only when a date check is actually needed.
                    if (file == null) {
                        FilesHandler filesHandler = new FilesHandler(m_server.
                            getDbServer());
                        file = filesHandler.getFileInfo(fileName);
                    }

                    return applyFilterByDate(file);
                }
                catch(PssInternalException e) {
                    SupportLogger.fine(e,
                        "error getting file info for file ("
                        + fileName
                        + ") from server ("
                        + m_server.getDbServer().getName()
                        + ")");

                    throw e;
                }
            }
        }

        return true;
    }

    private boolean isExcluded(String fileName) {
        if (m_excludedFilesets == null) {
            return false;
        }

        m_file.clear();
        m_file.add(fileName);

        Iterator it = m_excludedFilesets.iterator();
        while (it.hasNext()) {
            DataFile fileset = (DataFile)it.next();

            HashSet<String> result = fileset.collect(m_file);
            if (!(result.isEmpty())) {
                return true;
            }
        }

        return false;
    }

    private boolean applyFilterByDate(FileInfo file) {
        // Example with a 24-hour limit: a file modified 30 hours before the reference time gives
        // modified + 24h < now and is rejected. A file modified 10 hours before is kept, and so is
        // one exactly at the limit.
        if ((file.getModifiedTime() + m_max_time) < m_currentDate) {
            return false;
        }

        return true;
    }

}
