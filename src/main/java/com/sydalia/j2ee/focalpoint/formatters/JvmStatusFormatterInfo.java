/*
 * Empty configuration for JvmStatusFormatter: parseFromXml accepts any element, dump returns null
 * and createCopy returns a new instance.
 */
package com.sydalia.j2ee.focalpoint.formatters;

import com.sydalia.api.retriever.format.AFormatInfo;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

public class JvmStatusFormatterInfo extends AFormatInfo
{

    public JvmStatusFormatterInfo()
    {
    }

    public boolean parseFromXml(Element element)
    {
        return true;
    }

    public String dump(int indent)
    {
        return null;
    }

    public InfoObject createCopy()
    {
        JvmStatusFormatterInfo cloned = new JvmStatusFormatterInfo();

        return cloned;
    }
}
