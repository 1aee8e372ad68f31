/*
 * Base for one file entry exchanged with the client, holding its name, whether to take it from a
 * CD, the CD version and the client CD path. Instances are built either from values when composing
 * a request or from a file element when reading a reply, and toXml writes them back as a file
 * element. Ordering is by file name, which ActionsFiles uses to list files in a fixed order.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public abstract class ActionFile implements Comparable<ActionFile>
{
    private final static String FILE_NAME = "file-name";
    private final static String CD_VERSION = "cd-version";
    private final static String CLIENT_CD = "client-cd";
    private String m_fileName;
    private String m_cdVersion;
    private String m_clientCdPath;
    private boolean m_getFromCdInsteadOfUpdate;

    public ActionFile(String fileName,
                      boolean getFromCdInsteadOfUpdate,
                      String cdVersion,
                      String clientCd)
    {
        m_fileName = fileName;
        m_getFromCdInsteadOfUpdate = getFromCdInsteadOfUpdate;
        m_cdVersion = cdVersion;
        m_clientCdPath = clientCd;
    }

    /**
     * Reads only the file name and the client CD path from the xml.
     */
    public ActionFile(Element xml)
    {
        // The other fields keep their defaults, so a parsed entry has get-from-cd false and
        // cd-version null.
        m_fileName = xml.getChildText(FILE_NAME);
        m_clientCdPath = xml.getChildText(CLIENT_CD);
    }

    public Element toXml()
    {
        Element fileTransfer = new Element("file");

        fileTransfer.addContent(new Element(FILE_NAME).setText(m_fileName));

        // get-from-cd is written on every entry, while cd-version and client-cd appear only when
        // non-null.
        fileTransfer.addContent(new Element("get-from-cd").setText(Boolean.toString(m_getFromCdInsteadOfUpdate)));
        if (m_cdVersion != null)
        {
            fileTransfer.addContent(new Element(CD_VERSION).setText(m_cdVersion));
        }
        if (m_clientCdPath != null)
        {
            fileTransfer.addContent(new Element(CLIENT_CD).setText(m_clientCdPath));
        }

        return fileTransfer;
    }


    @Override
    public String toString()
    {
        String result = m_fileName + " from-cd:" + m_getFromCdInsteadOfUpdate;

        if (m_cdVersion != null)
        {
            result += " cd-version " + m_cdVersion;
        }

        // Unlike toXml, this leaves out an empty client CD path as well as a null one.
        if (!new EnhancedString(m_clientCdPath).isEmptyOrNull())
        {
            result += " client-cd " + m_clientCdPath;
        }

        return result;
    }


    public String getFileName()
    {
        return m_fileName;
    }


    @Override
    public int compareTo(ActionFile fileAction)
    {
        // Plain String ordering by name, so "a.dat" sorts before "b.dat"; a file whose name is
        // null cannot be compared.
        return getFileName().compareTo(fileAction.getFileName());
    }


    public String getClientCdPath()
    {
        return m_clientCdPath;
    }
}
