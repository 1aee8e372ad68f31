package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * A table header cell
 */
public class TableHeader extends TableCell {
	/**
	 * Initializes a new TableHeader object
	 */
	public TableHeader() {
		super();
	}

	/**
	 * Initializes a new TableHeader object with the attributes
	 * 
	 * @param colspan
	 */
	public TableHeader(int colspan) {
		super(colspan);
	}

	/**
	 * Initializes a new TableHeader object containing the given text
	 * 
	 * @param align
	 */
	public TableHeader(String align) {
		// Forwards to TableCell(String), which adds the argument as the cell's text content.
		super(align);
	}

	/**
	 * Initializes a new TableHeader object with the attributes
	 * 
	 * @param colspan
	 * @param align
	 */
	public TableHeader(int colspan, String align) {
		super(colspan, align);
	}

	/**
	 * Initializes a new TableHeader object with the attributes
	 * 
	 * @param colspan
	 * @param align
	 * @param bgcolor
	 */
	public TableHeader(int colspan, String align, String bgcolor) {
		super(colspan, align, bgcolor);
	}

	/**
	 * The header cell and its elements are written out to the writer
	 * 
	 * @param out
	 *            The writer to write to
	 */
	public void display(PrintWriter out) {
		prepareElements();

		if (canDisplay()) {
			out.print("<th ");

			if (colSpan > 0) {
				out.print("colspan=\"" + colSpan + "\" ");
			}

			if (rowSpan > 0) {
				out.print("rowspan=\"" + rowSpan + "\" ");
			}

			if (align != null) {
				out.print("align=\"" + align + "\" ");
			}

			if (cssClass != null) {
				out.print("class=\"" + cssClass + "\" ");
			}

			if (bgColor != null) {
				out.print("bgcolor=\"" + bgColor + "\" ");
			}

			out.println(">");

			for (int i = 0; i < elements.length; i++) {
				elements[i].display(out);
			}

			out.println("</th>");
		}
	}
}
