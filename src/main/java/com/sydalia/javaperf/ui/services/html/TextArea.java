package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * An HTML text area. Use for long user input.
 */
public class TextArea extends HTMLComponent {
	protected int columns;
	/**
	 * A TextArea starts at 1 row and 1 column with wrap "virtual"; the constructors that take
	 * sizes or a wrap override them.
	 */
	protected int rows = 1;

	protected String wrap;

	public TextArea(String name) {
		super(name);
		columns = 1;
		wrap = "virtual";
	}

	/**
	 * Only the first display value is written as the content.
	 */
	public TextArea(String name, String value) {
		this(name);
		setDisplayValue(value);
	}

	public TextArea(String name, int columns, int rows) {
		this(name);
		this.columns = columns;
		this.rows = rows;
	}

	public TextArea(String name, String value, int columns, int rows) {
		this(name, value);
		this.columns = columns;
		this.rows = rows;
	}

	public TextArea(String name, String value, String wrap) {
		this(name, value);
		this.wrap = wrap;
	}

	public TextArea(String name, int columns, int rows, String wrap) {
		this(name, columns, rows);
		this.wrap = wrap;
	}

	public TextArea(String name, String value, int columns, int rows, String wrap) {
		this(name, value, columns, rows);
		this.wrap = wrap;

	}

	/**
	 * Sets the number of columns tag.
	 * 
	 * @param columns
	 *            A number than will result in the number of columns as specified
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	/**
	 * Gets the number of columns tag.
	 * 
	 * @return The number of columns in this text area
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * Sets the number of rows tag.
	 * 
	 * @param rows
	 *            A number than will result in the number of rows as specified
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Gets the number of rows tag.
	 * 
	 * @return The number of rows in this text area
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * Sets the wrap tag. Acceptable values are off, virtual, and physical.
	 * 
	 * @param wrap
	 *            The type of text wrapping to use
	 */
	public void setWrapping(String wrap) {
		this.wrap = wrap;
	}

	/**
	 * Gets the wrap tag. The default value is 'virtual'.
	 * 
	 * @return The type of wrapping that this text area is using
	 */
	public String getWrapping() {
		return wrap;
	}

	/**
	 * Determines if the object can be displayed: a name must be set and neither rows nor columns may be 0.
	 * 
	 * @return boolean {@code true} if is displayable; {@code false} otherwise
	 */
	@Override
	protected boolean canDisplay() {
		// Zero rows or columns suppress the whole element. Negative values still display but leave
		// the attribute out.
		if (name == null || rows == 0 || columns == 0)
			return false;
		return true;
	}

	/**
	 * Displays the component on the {@code PrintWriter} specified.
	 * 
	 * @param out
	 *            The {@code PrintWriter} to write to
	 */
	@Override
	public void display(PrintWriter out) {
		if (canDisplay()) {
			// Write out the text area holder tag
			out.print("<textarea ");

			// Write the name
			out.print("name=\"" + name + "\" ");

			// Write out columns if positive
			if (columns > 0) {
				out.print("cols=\"" + columns + "\" ");
			}

			// Write out rows if positive
			if (rows > 0) {
				out.print("rows=\"" + rows + "\" ");
			}

			out.println("wrap=\"" + wrap + "\" >");

			// Print out the value at index 0
			if (getDisplayValues() != null && getDisplayValues().length > 0) {
				out.print(escapeHtml(String.valueOf(getDisplayValues()[0])));
			}

			out.println("</textarea>");
		}
	}

	/**
	 * Needs a non-null argument. Escaping keeps content such as "</textarea>" from closing the
	 * element early.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
