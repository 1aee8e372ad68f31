package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * A hidden form field: an <code>input type=hidden</code> that carries a name
 * and value with the form without showing them.
 */
public class HiddenValue extends HTMLComponent {

	/**
	 * Constructor that gives the hidden field a name and the value it carries.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param value
	 *            the value sent with the form.
	 */
	public HiddenValue(String name, String value) {
		super(name);
		setDisplayValue(value);
	}

	/**
	 * Only the name is required; a hidden field without a value still prints.
	 */
	protected boolean canDisplay() {
		return name != null;
	}

	/**
	 * Writes a single hidden input tag on one line, or nothing when canDisplay() fails.
	 */
	public void display(PrintWriter out) {
		if (canDisplay()) {
			out.print("<input type=hidden name=\"" + escapeAttribute(name) + "\" ");
			if ((getDisplayValues() != null) && (getDisplayValues().length > 0)) {
				out.print("value=\"" + escapeAttribute(getDisplayValues()[0]) + "\" ");
			}
			out.println(">");
		}
	}

	/**
	 * Escapes the five characters that could end a quoted attribute or start markup.
	 */
	private static String escapeAttribute(String text) {
		String value = String.valueOf(text);
		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			case '\'':
				result.append("&#39;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
