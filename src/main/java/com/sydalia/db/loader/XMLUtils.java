package com.sydalia.db.loader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * XML element procedure utilities.
 */
public class XMLUtils
{
	/**
	 * Get long value of child element text.
	 * @param src Parent element.
	 * @param name Child element name.
	 * @param defText Default value.
	 * @return Long child element text.
	 */
	public static Long getChildTextLong(Element src, String name, Long defText)
	{
		String text = getChildText(src, name, false, false);
		if (text == null)
		{
			return defText;
		}
		// A non-numeric text throws NumberFormatException rather than returning the default.
		return Long.valueOf(text);

	}

	/**
	 * Get boolean value of child element text.
	 * @param src Parent element.
	 * @param name Child element name.
	 * @param defText Default value.
	 * @return Boolean child element text.
	 */
	public static Boolean getChildTextBoolean(Element src, String name, Boolean defText)
	{
		String text = getChildText(src, name, false, false);
		if (text == null)
		{
			return defText;
		}
		// Any text other than "true", ignoring case, gives false rather than the default.
		return Boolean.valueOf(text);
	}

	/**
	 * Get text of child element.
	 * @param src <code>Element</code> to look.
	 * @param name Child <code>Element</code> name to return text.
	 * @param emptyOK Handle empty text as valid value or return default value.
	 * @param defText Value if the found text is not acceptable.
	 * @return Child <code>Element</code> text or default text.
	 */
	public static String getChildText(Element src, String name, boolean emptyOK, String defText)
	{
		Element child = src.getChild(name);
		if (child == null)
		{
			return defText;
		}

		String text = child.getText();
		if (!emptyOK)
		{
			// Text is not trimmed, so whitespace-only text is counted as non-empty and returned.
			if (text.length() == 0)
			{
				return defText;
			}
		}

		return text;
	}

	/**
	 * Get child element text. Throws {@link IllegalArgumentException}, if not found or
	 * not acceptably empty and <code>mandatory</code>; otherwise returns <code>null</code> in those cases.
	 * @param src Parent element.
	 * @param name Child element name.
	 * @param emptyOK Can accept empty text as valid.
	 * @param mandatory Must find or have.
	 * @return Child element text.
	 */
	public static String getChildText(Element src, String name, boolean emptyOK, boolean mandatory)
	{
		Element child = src.getChild(name);
		if (child == null)
		{
			if (mandatory)
			{
				throw new IllegalArgumentException(name + " element is not found.");
			}
			return null;
		}

		String text = child.getText();
		if (!emptyOK)
		{
			if (text.length() == 0)
			{
				if (mandatory)
				{
					throw new IllegalArgumentException(name + " element has no text.");
				}
				return null;
			}
		}
		return text;
	}

	/**
	 * Get all child elements text.
	 * @param src Parent element.
	 * @param name Child elements name or null for all children. List will contain matched with name.
	 * @param emptyOK Can accept empty text as valid.
	 * @param mandatory Must have.
	 * @return List of all children text.
	 */
	public static List getChildrenText(Element src, String name, boolean emptyOK, boolean mandatory)
	{
		List children = null;
		if (name == null)
		{
			children = src.getChildren();
		}
		else
		{
			children = src.getChildren(name);
		}

		if (children.size() == 0)
		{
			if (mandatory)
			{
				// With a null name the message reads "null element is not found."
				throw new IllegalArgumentException(name + " element is not found.");
			}
			return null;
		}

		List textList = new ArrayList();
		Iterator i = children.iterator();
		while (i.hasNext())
		{
			String text = ((Element)i.next()).getText();
			if (!emptyOK)
			{
				if (text.length() == 0)
				{
					if (mandatory)
					{
						throw new IllegalArgumentException(name + " element has no text.");
					}
					// A null placeholder keeps the result list aligned with the child elements,
					// one entry per child.
					textList.add(null);
					continue;
				}
			}
			textList.add(text);
		}
		return textList;
	}

	/**
	 * Get attribute value. Return default value if the attribute is not found,
	 * or if its value is empty and empty is not ok.
	 * @param src Source <code>Element</code>.
	 * @param name Attribute name.
	 * @param emptyOK Consider attribute value blank is ok or ignore.
	 * @param defVal Default value.
	 * @return attribute value or default value.
	 */
	public static String getAttribute(Element src, String name, boolean emptyOK, String defVal)
	{
		String value = src.getAttributeValue(name);
		if (value == null)
		{
			return defVal;
		}
		if (!emptyOK)
		{
			if (value.length() == 0)
			{
				return defVal;
			}
		}
		return value;
	}


	/**
	 * Get attribute value. Throw {@link IllegalArgumentException}, if the attribute is not found
	 * or its value is not acceptably empty and <code>mandatory</code>; otherwise return <code>null</code> in those cases.
	 * @param src Source <code>Element</code>.
	 * @param name Attribute name.
	 * @param emptyOK Consider attribute value blank is ok or ignore.
	 * @param mandatory Attribute is mandatory.
	 * @return Attribute value or <code>null</code>.
	 */
	public static String getAttribute(Element src, String name, boolean emptyOK, boolean mandatory)
	{
		String value = src.getAttributeValue(name);
		if (value == null)
		{
			if (mandatory)
			{
				throw new IllegalArgumentException(name + " attribute is not found.");
			}
			return null;
		}
		if (!emptyOK)
		{
			if (value.length() == 0)
			{
				if (mandatory)
				{
					// The message says element even though an attribute is being checked.
					throw new IllegalArgumentException(name + " element has no text.");
				}
				return null;
			}
		}
		return value;
	}

	/**
	 * Get boolean attribute value.
	 * @param src Source {@link Element}.
	 * @param name Attribute name.
	 * @param defVal Default value.
	 * @return Boolean attribute value or default value.
	 */
	public static Boolean getAttributeBoolean(Element src, String name, Boolean defVal)
	{
		String text = getAttribute(src, name, false, false);
		if (text == null)
		{
			return defVal;
		}
		return Boolean.valueOf(text);
	}

	/**
	 * Get long attribute value.
	 * @param src Source {@link Element}.
	 * @param name Attribute name.
	 * @param defVal Default value.
	 * @return Long attribute value or default value.
	 */
	public static Long getAttributeLong(Element src, String name, Long defVal)
	{
		String text = getAttribute(src, name, false, false);
		if (text == null)
		{
			return defVal;
		}
		// A non-numeric value throws NumberFormatException; only a missing or empty attribute
		// gives the default.
		return Long.valueOf(text);
	}

	/**
	 * Get double attribute value.
	 * @param src Source {@link Element}.
	 * @param name Attribute name.
	 * @param defVal Default value.
	 * @return Double attribute value or default value.
	 */
	public static Double getAttributeDouble(Element src, String name, Double defVal)
	{
		String text = getAttribute(src, name, false, false);
		if (text == null)
		{
			return defVal;
		}
		return Double.valueOf(text);
	}

	public static void main(String[] args)
	{
	}
}
