package com.sydalia.portal.shared;

import com.sydalia.portal.exceptions.ValidationException;

import org.jdom.Element;

/**
 * Checks the rendered XML of a portlet before it is given to the Flash renderer.
 */
public class Validation
{
	/**
	 * Checks that the rendered XML is well formed and holds the element its renderer type reads:
	 * "tables" for the table renderers, "charts" for every other renderer.
	 *
	 * @param strRendererClass renderer class name (e.g. "Table", "RXPie")
	 * @param strXml the rendered XML
	 * @throws ValidationException if the XML is not well formed or lacks that element
	 */
	public static void validateByType(String strRendererClass, String strXml) throws ValidationException
	{
		Element result = Util.getElementFromString(strXml);
		if (result == null) {
			throw new ValidationException("The " + strRendererClass + " renderer XML is not well formed");
		}
		String strExpected = strRendererClass.contains("Table") ? "tables" : "charts";
		if (result.getChild(strExpected) == null) {
			throw new ValidationException("The " + strRendererClass + " renderer XML has no " + strExpected + " element");
		}
	}
}
