/*
 * Holds one table column's settings and the member indexes grouped under it. It renders them as a
 * column element with dataField, width, format and headerText attributes.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.portal.shared.Util;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class ColumnElement
{
    private String m_dataField;
    private String m_headerText;
    private String m_width = "100";
    private String m_format;
    private String m_group;
    /**
     * Starts with the index given to the constructor. addMember appends further indexes,
     * duplicates included.
     */
    private List<Integer> group_memeber = new ArrayList<Integer>();

    /**
     * @return the group
     */
    public String getGroup() {
        return m_group;
    }
    
    /**
     * @return the format
     */
    public String getFormat() {
        return m_format;
    }

    /**
     * @return the header text
     */
    public String getHeaderText()
    {
        return m_headerText;
    }

    /**
     * @param mem
     *            add memebr
     */
    public void addMember(int mem)
    {
        group_memeber.add(mem);
    }

    /**
     * @return List of index members members
     */
    public List<Integer> getMembersList()
    {
        return group_memeber;
    }

    /**
     * Joins the new field to the existing one with the literal separator ZZZ. For example, "a"
     * followed by addDataField("b") gives "aZZZb".
     */
    public void addDataField(String datafield)
    {
        m_dataField += "ZZZ" + datafield;
    }

    public ColumnElement(int mem, String header, String dataField, String width, String format,String group)
    {
        group_memeber.add(mem);
        m_headerText = header;
        m_dataField = dataField;
        m_width = width;
        m_format = format;
        m_group = group;
    }

    public Element getXmlElement()
    {
        Element column = new Element("column");
        column.setAttribute(new Attribute("dataField", m_dataField));
        column.setAttribute(new Attribute("width", m_width));
        column.setAttribute(new Attribute("format", m_format));
        column.setAttribute(new Attribute("headerText", m_headerText));
        // stack-bar-group is written only when a non-empty group was given; both null and "" omit
        // it.
        if (m_group != null && !"".equals(m_group)){
            column.setAttribute(new Attribute("stack-bar-group", m_group));
        }
        return column;
    }

    /**
     * Serialises the element through the shared Util helper.
     */
    public String toString()
    {
        return Util.getStringFromElement(getXmlElement());
    }

}
