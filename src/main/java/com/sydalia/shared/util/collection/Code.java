package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import org.jdom.Element;

/**
 * Base of the named codes (statuses, types, modes...). A code is identified by its string value;
 * its display text is the resource getResourceTextPrefix() + getCodeForTranslation() in the
 * user's language. Codes are serializable (they travel in serialized objects such as the proxy
 * requests queue backup); equality is by class and code value, so a deserialized copy equals
 * the constant.
 */
public class Code implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The "all" entry of filters and selections. */
	public static final Code ALL = new Code("ALL");

	private String m_code;

	public Code(String code)
	{
		m_code = code;
	}

	public String getCode()
	{
		return m_code;
	}

	protected void setCode(String code)
	{
		m_code = code;
	}

	/**
	 * The prefix of the resource holding the display text; subclasses give their own.
	 */
	protected String getResourceTextPrefix()
	{
		return "IN_CODE_";
	}

	/**
	 * The part of the resource name after the prefix; the code itself unless overridden.
	 */
	protected String getCodeForTranslation()
	{
		return getCode();
	}

	/**
	 * The display text of the code in the given language.
	 */
	public String getResourceText(UiLanguage language) throws PssInternalException
	{
		return new UiMessageConstants(language).getConstant(getResourceTextPrefix() + getCodeForTranslation());
	}

	/**
	 * The display text of the code in the default language.
	 */
	public String getResourceText() throws PssInternalException
	{
		return getResourceText(UiLanguage.DEFAULT);
	}

	/**
	 * Builds the selection list (in the GUI format) of the given codes: a "row" per code, in the
	 * given order, holding its CODE and its TEXT in the language; the row of 'selected' (may be
	 * null) is marked with selected="true".
	 * @param name the name of the rowset element, "rowset" when null
	 */
	public static Element getRowset(String name, UiLanguage language, Code selected, Collection<? extends Code> codes) throws PssInternalException
	{
		Element rowset = new Element((name == null) ? "rowset" : name);
		for (Code code : codes)
		{
			Element row = new Element("row");
			row.addContent(new Element("CODE").setText(code.getCode()));
			row.addContent(new Element("TEXT").setText(code.getResourceText(language)));
			if ((selected != null) && selected.equals(code))
				row.setAttribute("selected", Boolean.TRUE.toString());
			rowset.addContent(row);
		}
		return rowset;
	}

	/**
	 * See {@link #getRowset(String, UiLanguage, Code, Collection)}.
	 */
	public static Element getRowset(String name, UiLanguage language, Code selected, Code... codes) throws PssInternalException
	{
		return getRowset(name, language, selected, Arrays.asList(codes));
	}

	/**
	 * Prints the selection list built by {@link #getRowset(String, UiLanguage, Code, Collection)}
	 * to the stream.
	 */
	public static void printRowset(String name, PrintStream out, UiLanguage language, Code selected, Code... codes) throws PssInternalException
	{
		new XmlPrinter(getRowset(name, language, selected, codes)).print(out);
	}

	public String toString()
	{
		return m_code;
	}

	/**
	 * Codes of the same class with the same code value are equal.
	 */
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if ((other == null) || (other.getClass() != getClass()))
			return false;
		String otherCode = ((Code)other).m_code;
		return (m_code == null) ? (otherCode == null) : m_code.equals(otherCode);
	}

	/**
	 * True when this code's value is the given code value, regardless of case.
	 */
	public boolean equals(String code)
	{
		return (m_code == null) ? (code == null) : m_code.equalsIgnoreCase(code);
	}

	public int hashCode()
	{
		return (m_code == null) ? 0 : m_code.hashCode();
	}
}
