/*
 * A file entry that carries a size in addition to the base file data, written as a size element.
 */
package com.sydalia.shared.util.requests.progress.user.notify.actions.files;

import org.jdom.Element;

public class ActionFileSize extends ActionFile
{
    private static final String SIZE = "size";
    private long m_size;


    /**
     * The flag is a boxed Boolean because ActionsFiles finds this constructor by reflection with
     * Boolean.class; a null flag fails when unboxed for the base constructor.
     */
    public ActionFileSize(String fileName,
                    Boolean getFromCdInsteadOfUpdate,
                    String cdVersion,
                    String clientCd)
    {
        super(fileName, getFromCdInsteadOfUpdate, cdVersion, clientCd);
    }


    public ActionFileSize(Element xml)
    {
        super(xml);

        String size = xml.getChildText(SIZE);
        // A missing size child leaves m_size at 0, and toXml then writes size 0.
        if (size != null)
        {
            m_size = Long.parseLong(size);
        }
    }


    @Override
    public Element toXml()
    {
        Element result = super.toXml();
        result.addContent(new Element(SIZE).setText(Long.toString(m_size)));

        return result;
    }


    public long getSize()
    {
        return m_size;
    }

    public void setSize(long size)
    {
        m_size = size;
    }
}
