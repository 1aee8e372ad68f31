package com.sydalia.portal.shared.sdk;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * The SDK (init XML) of a portlet: the adapter request, the fields, the renderers (views), the
 * groups and the dynamic objects. All getters accept an SDK that could not be read (null init
 * XML) and then return null, an empty list or the default.
 */
public class SDKObject
{
	/** Summary level used when the SDK does not set one. */
	public static final String DEFAULT_MIN_SUMMARY_LEVEL = "T";

	private Element m_initXML;

	/**
	 * @param initXML root ("portlet") element of the SDK, null if it could not be read
	 */
	public SDKObject(Element initXML)
	{
		m_initXML = initXML;
	}

	public Element getInitXML()
	{
		return m_initXML;
	}

	/**
	 * @return the adapter request XML (text of adapter-param)
	 */
	public String getAdapterParam()
	{
		return m_initXML == null ? null : m_initXML.getChildText("adapter-param");
	}

	/**
	 * @return index of the rowset of the response the portlet shows (rowSetIndex attribute of
	 *         adapter-param), 0 by default
	 */
	public int getRowSetIndex()
	{
		Element adapterParam = m_initXML == null ? null : m_initXML.getChild("adapter-param");
		if (adapterParam == null || adapterParam.getAttributeValue("rowSetIndex") == null) {
			return 0;
		}
		try {
			return Integer.parseInt(adapterParam.getAttributeValue("rowSetIndex").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return copies of the field elements, free to be added to another element
	 */
	public List<Element> getFields()
	{
		List<Element> fields = new ArrayList<Element>();
		for (Element field : getChildren("fields", "field")) {
			fields.add((Element) field.clone());
		}
		return fields;
	}

	/**
	 * @return the renderers element (the views of the portlet)
	 */
	public Element getRenderers()
	{
		return m_initXML == null ? null : m_initXML.getChild("renderers");
	}

	/**
	 * @return the chart group elements
	 */
	public List<Element> getGroups()
	{
		return getChildren("groups", "group");
	}

	/**
	 * @return the table stack bar group elements
	 */
	public List<Element> getTable_stack_bar_groups()
	{
		return getChildren("table-stack-bar-groups", "group");
	}

	/**
	 * @return the dynamic object elements
	 */
	public List<Element> getDynamicObjects()
	{
		return getChildren("dynamic-objects", "dynamic-object");
	}

	/**
	 * @return the minSummaryLevel attribute, "T" if there is none
	 */
	public String getMinSummaryLevel()
	{
		String strLevel = m_initXML == null ? null : m_initXML.getAttributeValue("minSummaryLevel");
		if (strLevel == null || "".equals(strLevel)) {
			return DEFAULT_MIN_SUMMARY_LEVEL;
		}
		return strLevel;
	}

	/**
	 * @return the fixed (not translated) title of the portlet, "" if there is none
	 */
	public String getPortletTitleForInternalUse()
	{
		String strTitle = m_initXML == null ? null : m_initXML.getAttributeValue("title");
		return strTitle == null ? "" : strTitle;
	}

	@SuppressWarnings("unchecked")
	private List<Element> getChildren(String strParent, String strChild)
	{
		Element parent = m_initXML == null ? null : m_initXML.getChild(strParent);
		if (parent == null) {
			return new ArrayList<Element>();
		}
		return new ArrayList<Element>(parent.getChildren(strChild));
	}
}
