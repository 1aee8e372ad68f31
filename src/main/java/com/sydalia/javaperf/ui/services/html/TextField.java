package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * A singular text field component for forms that can be put in a container. It
 * is essentially an <code>input name="text"</code> and will only show the first
 * value in the list.
 * 
 */
public class TextField extends HTMLComponent {
	/**
	 * A value of zero or less leaves the size attribute out of the markup entirely.
	 */
	protected int fieldSize;
	/**
	 * A value of zero or less leaves the maxlength attribute out, so input length is not limited
	 * by the tag.
	 */
	protected int maxLength;
	/**
	 * Chooses between type=password and type=text when the tag is printed.
	 */
	protected boolean isPassword = false;

	/**
	 * Constructor that gives the form element a name.
	 * 
	 * @param name
	 *            the name for the field.
	 */
	public TextField(String name) {
		super(name);
	}

	/**
	 * Constructor that gives the form element a name, and default value to
	 * display.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param value
	 *            the default value. Internally, it is stored as the first
	 *            element in the contained String array.
	 */
	public TextField(String name, String value) {
		this(name);
		setDisplayValue(value);
	}

	/**
	 * Constructor that gives the form element a name, and visual size.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param size
	 *            the size, in characters, of the field.
	 */
	public TextField(String name, int size) {
		this(name);
		fieldSize = size;
	}

	/**
	 * Constructor that gives the form element a name, visible size, and input
	 * character size.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param size
	 *            the size, in characters, of the field.
	 * @param maxlength
	 *            the maximum number of characters allowed.
	 */
	public TextField(String name, int size, int maxlength) {
		this(name, size);
		maxLength = maxlength;
	}

	/**
	 * Constructor that gives the form element a name, a default value, and
	 * visual size.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param value
	 *            the default value. Internally, it is stored as the first
	 *            element in the contained String array.
	 * @param size
	 *            the size, in characters, of the field.
	 */
	public TextField(String name, String value, int size) {
		this(name, size);
		setDisplayValue(value);
	}

	/**
	 * Full-featured constructor that gives the form element a name, a default
	 * value, visual size, and input character size.
	 * 
	 * @param name
	 *            the name for the field.
	 * @param value
	 *            the default value. Internally, it is stored as the first
	 *            element in the contained String array.
	 * @param size
	 *            the size, in characters, of the field.
	 * @param maxlength
	 *            the maximum number of characters allowed.
	 */
	public TextField(String name, String value, int size, int maxlength) {
		// Chains through the name/value constructor so the value is stored the same way as in the
		// two-argument form.
		this(name, value);
		fieldSize = size;
		maxLength = maxlength;
	}

	/**
	 * Turns on or off the property to hide the field's input from being seen by
	 * other people viewing the screen.
	 * 
	 * @param state
	 *            true if you do not want input to be displayed in clear text,
	 *            false if you want input displayed in clear text.
	 */
	public void hideInput(boolean state) {
		isPassword = state;
	}

	/**
	 * Returns whether or not the input will be seen as it is typed.
	 * 
	 * @return true if the input will not show the actual characters typed (a la
	 *         password-protected web pages); false if it will show the actual
	 *         characters typed.
	 */
	public boolean isInputHidden() {
		return isPassword;
	}

	/**
	 * Sets the visible size of the field. This actually relates to how many
	 * characters _can be_ put in the field. However, if the actual maximum
	 * number of characters is smaller, that is how many will be allowed in the
	 * field.
	 * 
	 * @param size
	 *            the size, in characters, of the field.
	 */
	public void setSize(int size) {
		fieldSize = size;
	}

	/**
	 * Returns the visible size of the field. This actually relates to how many
	 * characters _can be_ put in the field. However, if the actual maximum
	 * number of characters is smaller, that is how many will be allowed in the
	 * field.
	 * 
	 * @return the size, in characters, of the field.
	 */
	public int getSize() {
		return fieldSize;
	}

	/**
	 * Sets how many characters to allow the visitor to input into the field.
	 * 
	 * @param maxlength
	 *            the maximum amount of characters to allow visitor to input
	 *            into the field.
	 */
	public void setMaxLength(int maxlength) {
		maxLength = maxlength;
	}

	/**
	 * Returns how many characters to allow the visitor to input into the field.
	 * 
	 * @return maxlength the maximum amount of characters to allow visitor to
	 *         input into the field.
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Tests for <code>canDisplay</code>requirements before allowing
	 * <code>display()</code> to be called.
	 */
	protected boolean canDisplay() {
		// The name is the only requirement checked; a field with no value, size or maxlength still
		// prints.
		if (name == null) { // there's a name, right?
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes a single input tag on one line, or nothing when canDisplay() fails. Only the first
	 * display value is used, so extra values are silently dropped.
	 */
	public void display(PrintWriter out) {
		if (canDisplay()) {
			out.print("<input ");
			if (isPassword) {
				out.print("type=password ");
			} else {
				out.print("type=text ");
			}
			out.print("name=\"" + escapeAttribute(name) + "\" ");
			// A null or empty value array omits the value attribute instead of printing an empty
			// one.
			if ((getDisplayValues() != null) && (getDisplayValues().length > 0)) {
				out.print("value=\"" + escapeAttribute(getDisplayValues()[0]) + "\" ");
			}
			if (fieldSize > 0) {
				out.print("size=\"" + fieldSize + "\" ");
			}
			if (maxLength > 0) {
				out.print("maxlength=\"" + maxLength + "\" ");
			}
			out.println(">");
		}
	}

	/**
	 * Escapes the five characters that could end a quoted attribute or start markup, e.g. a"b
	 * becomes a&quot;b. A null argument becomes the text "null" through String.valueOf.
	 */
	private static String escapeAttribute(String text) {
		String value = String.valueOf(text);
		StringBuffer result = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			switch (c) {
			// The ampersand is handled first within each character, so entities produced here are
			// never escaped a second time.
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
