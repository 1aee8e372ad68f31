package com.sydalia.portal.fieldsProcessors;

import javax.portlet.PortletPreferences;

import org.jdom.Document;

/**
 * Gives the fields processor of a renderer. The renderers use the fields as they are defined in
 * the portlet preferences or the SDK; the business view processor also gives the SLA of the view.
 */
public class FieldsProcessorFactory
{
	/**
	 * @param strRendererClass renderer class name (e.g. "Table", "RXPie")
	 * @param fields the fields definition, may be null
	 * @param responseData the rowsets of the adapter response
	 * @param pf the portlet preferences
	 */
	public static FieldsProcessor getFieldsProcessor(String strRendererClass, final Document fields, Document responseData, PortletPreferences pf)
	{
		if (strRendererClass.contains("BussinessView"))
			return new BusinessViewFieldsProcessor(fields, responseData);

		return new FieldsProcessor() {
			public Document getProcessedFields()
			{
				return fields;
			}
		};
	}
}
