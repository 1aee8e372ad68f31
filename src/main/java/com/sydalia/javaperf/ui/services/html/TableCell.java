/*
 * Holds HTML objects for one table cell and writes them as a td element whose attributes appear
 * only when set: strings when non-null, spans when positive, nowrap when true. All constructors
 * chain to the no-argument one, and display calls prepareElements before canDisplay, since both
 * the check and the child loop read elements.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class TableCell extends HTMLContainer {

	/**
	 * Zero, the default, writes no colspan; TableRow.numCols counts such a cell as one column, so
	 * cells with spans 0 and 2 give a row of 3.
	 */
	protected int colSpan;
	protected int rowSpan;

	protected String align;
	protected String valign;
	protected String bgColor;
	protected String width;
	protected String cssClass;

	protected String id;
	protected boolean nowrap = false;

	/**
	 * Every other constructor runs this first, so a cell starts with span 0 and no alignment,
	 * color or width.
	 */
	public TableCell() {
		colSpan = 0;
		align = null;
		bgColor = null;
		width = null;
	}

	public TableCell(int colspan) {
		this();
		colSpan = colspan;
	}

	public TableCell(String text) {
		// The text is wrapped in HTMLText so it is held like any other child object.
		this();
		add(new HTMLText(text));
	}

	public TableCell(HTMLObject object) {
		this();
		add(object);
	}

	public TableCell(int colspan, String align) {
		this(colspan);
		this.align = align;
	}

	public TableCell(int colspan, String align, String bgcolor) {
		this(colspan, align);
		bgColor = bgcolor;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCssClass() {
		return this.cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public void setColSpan(int colspan) {
		colSpan = colspan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setRowSpan(int rowspan) {
		rowSpan = rowspan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getWidth() {
		return width;
	}

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return align;
	}

	public boolean isNowrap() {
		return nowrap;
	}

	public void setNowrap(boolean nowrap) {
		this.nowrap = nowrap;
	}

	public void setBgColor(String bgcolor) {
		bgColor = bgcolor;
	}

	public String getBgColor() {
		return bgColor;
	}

	/**
	 * Make sure this cell has values before writing it out
	 */
	protected boolean canDisplay() {
		if (elements == null)
			return false;

		return true;
	}

	/**
	 * The cell and its elements are written out to the writer
	 * 
	 * @param out
	 *            The writer to write to
	 */
	public void display(PrintWriter out) {
		// Must run first: canDisplay tests elements and the loop below walks it, so a cell whose
		// elements is still null writes nothing.
		prepareElements();

		if (canDisplay()) {
			// Start writing the table cell tag
			out.print("<td ");

			if (nowrap) {
				out.print("nowrap ");
			}

			// A negative span is treated like zero and left out.
			if (colSpan > 0) {
				out.print("colspan=\"" + colSpan + "\" ");
			}

			if (rowSpan > 0) {
				out.print("rowspan=\"" + rowSpan + "\" ");
			}

			if (id != null) {
				out.print("id=\"" + id + "\" ");
			}

			if (cssClass != null) {
				out.print("class=\"" + cssClass + "\" ");
			}

			if (align != null) {
				out.print("align=\"" + align + "\" ");
			}

			if (valign != null) {
				out.print("valign=\"" + valign + "\" ");
			}

			if (bgColor != null) {
				out.print("bgcolor=\"" + bgColor + "\" ");
			}

			if (width != null) {
				out.print("width=\"" + width + "\" ");
			}

			out.println(">");

			// For every element ...
			for (int i = 0; i < elements.length; i++) {
				elements[i].display(out);
			}

			// Finished with this table cell ...
			out.println("</td>");
		}
	}
}
