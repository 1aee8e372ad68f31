package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * An HTML table row.
 */
public class TableRow extends HTMLContainer {
	protected String bgColor;
	protected String cssClass;
	protected String onClick;
	protected String id;

	public TableRow() {
		super();
	}

	public TableRow(String text) {
		this();
		add(new TableCell(text));
	}

	public TableRow(HTMLObject object) {
		this();
		add(object);
	}

	public String getCssClass() {
		return this.cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets the background color for the row.
	 * 
	 * @param bgcolor
	 */
	public void setBgColor(String bgcolor) {
		bgColor = bgcolor;
	}

	/**
	 * Gets the background color for the row.
	 * 
	 * @return String with the assigned value
	 */
	public String getBgColor() {
		return bgColor;
	}

	public String getOnClick() {
		return this.onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	/**
	 * Adds an HTMLObject to this row.
	 * 
	 * @param element
	 *            An HTMLObject that will be added to this container
	 */
	public void add(HTMLObject element) {
		if (element != null) {
			// A cell keeps its own attributes. Any other object is wrapped in a new cell so every
			// element of a row is a TableCell, which numCols relies on when it casts.
			if (element instanceof TableCell) {
				add((TableCell) element);
			} else {
				add(new TableCell(element));
			}
		}
	}

	/**
	 * Adds a table cell to this row.
	 * 
	 * @param element
	 *            A TableCell that will be added to this container
	 */
	public void add(TableCell element) {
		if (element != null) {
			objects.addElement(element);
		}
	}

	/**
	 * Returns the number of columns contained in this row. If the {@code TableCell.getColSpan} returns an assigned value, that
	 * value is used, otherwise it is considered to be one and the count is incremented by one.
	 * 
	 * @return The number of columns in this row
	 */
	public int numCols() {
		int cols = 0;

		if (objects != null && objects.size() > 0) {
			Enumeration enumer = objects.elements();
			while (enumer.hasMoreElements()) {
				TableCell tempCell = (TableCell) enumer.nextElement();
				if (tempCell.getColSpan() > 0) {
					cols += tempCell.getColSpan();
				} else {
					cols++;
				}

			}
		}

		return cols;
	}

	/**
	 * Make sure this row has values before writing it out
	 */
	protected boolean canDisplay() {
		if (elements == null)
			return false;

		return true;
	}

	/**
	 * The row and its cells are written out to the writer
	 * 
	 * @param out
	 *            The writer to write to
	 */
	public void display(PrintWriter out) {
		prepareElements();

		if (canDisplay()) {
			// Start writing the table row tag
			out.print("<tr ");

			if (id != null) {
				out.print("id=\"" + id + "\" ");
			}

			if (cssClass != null) {
				out.print("class=\"" + cssClass + "\" ");
			}
			if (bgColor != null) {
				out.print("bgcolor=\"" + bgColor + "\" ");
			}

			if (onClick != null) {
				// The onClick script is written verbatim inside double quotes.
				out.print("onClick=\"" + onClick + "\" ");
			}

			out.println(">");

			// For every cell ...
			for (int i = 0; i < elements.length; i++) {
				elements[i].display(out);
			}

			// Finished with this table row ...
			out.println("</tr>");
		}
	}
}
