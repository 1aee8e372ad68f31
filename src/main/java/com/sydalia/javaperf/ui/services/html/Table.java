package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An HTML table with a collection of TableRows
 */
public class Table extends HTMLContainer {

	/**
	 * The column header text for the table
	 */
	protected TableHeader[] tableHeaders = null;

	/**
	 * The caption of the table
	 */
	protected String caption = null;

	/**
	 * The caption alignment value. Allowed values are "top" and "bottom".
	 */
	protected String captionAlign = null;

	/**
	 * The background color for the table
	 */
	protected String bgColor = null;

	/**
	 * The size of the border. Defaulted to 0 for no borders.
	 */
	protected int border = 0;

	/**
	 * The cell spacing value. In pixels.
	 */
	protected int cellSpacing = 0;

	/**
	 * The cell padding value. In pixels.
	 */
	protected int cellPadding = 0;

	/**
	 * The table title
	 */
	protected String title = null;

	/**
	 * The table width value. In percentage or pixels.
	 */
	protected String width = null;

	/**
	 * The table htm attribute align
	 */
	protected String align = null;

	/**
	 * The CSS class of the table
	 */
	protected String cssClass;

	/**
	 * Sets the table title
	 * 
	 * @param text
	 */
	public void setTitle(String text) {
		// The title is written without escaping, so any markup in it is emitted as is.
		title = text;
	}

	/**
	 * Gets the table title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the CSS class of the table
	 *
	 * @return CSS class of the table
	 */
	public String getCssClass() {
		return cssClass;
	}

	/**
	 * Sets CSS class of the table
	 *
	 * @param cssClass
	 *            CSS class of the table
	 */

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	/**
	 * Adds a table header containing the given text
	 * 
	 * @param text
	 */
	public void addHeader(String text) {
		// Null text is ignored rather than producing an empty header.
		if (text != null) {
			TableHeader header = new TableHeader();
			header.add(text);

			addHeader(header);
		}
	}

	public void addHeaders(String[] texts) {
		if (texts != null) {
			for (int i = 0; i < texts.length; i++) {
				addHeader(texts[i]);
			}
		}
	}

	public void addHeader(HTMLObject object) {
		if (object != null) {
			TableHeader header = new TableHeader();
			header.add(object);

			addHeader(header);
		}
	}

	public void addHeaders(HTMLObject[] objects) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				addHeader(objects[i]);
			}
		}
	}

	public void addHeaders(TableHeader[] headers) {
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				addHeader(headers[i]);
			}
		}
	}

	/**
	 * Grows the array by one on each call, so adding n headers copies O(n²) elements. Order of
	 * calls is the column order.
	 */
	public void addHeader(TableHeader header) {
		if (header != null) {
			if (tableHeaders == null) {
				tableHeaders = new TableHeader[1];
				tableHeaders[0] = header;

			} else {
				TableHeader[] newHeaders = new TableHeader[tableHeaders.length + 1];
				for (int i = 0; i < tableHeaders.length; i++) {
					newHeaders[i] = tableHeaders[i];
				}

				newHeaders[tableHeaders.length] = header;
				tableHeaders = newHeaders;
			}
		}

	}

	/**
	 * returns table headers
	 */
	public TableHeader[] getHeaders() {
		return tableHeaders;
	}

	/**
	 * Sets the table caption
	 */
	public void setCaption(String text) {
		caption = text;
	}

	/**
	 * Returns the table caption
	 * 
	 * @return String
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Sets the caption alignment value. Allowed values are "top" and "bottom".
	 * 
	 * @param align
	 */
	public void setCaptionAlign(String align) {
		captionAlign = align;
	}

	/**
	 * Gets the caption alignment value.
	 * 
	 * @return Caption alignment values
	 */
	public String getCaptionAlign() {
		return captionAlign;
	}

	/**
	 * Sets the width of the table. Width must be either in pixel or percent
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * gets the width of the table.
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Sets the background color for the table
	 * 
	 * @param bgcolor
	 */
	public void setBgColor(String bgcolor) {
		bgColor = bgcolor;
	}

	/**
	 * Returns the table background color
	 * 
	 * @return String
	 */
	public String getBgColor() {
		return bgColor;
	}

	/**
	 * Sets the BORDER value for the table
	 */
	public void setBorder(int num) {
		border = num;
	}

	/**
	 * Returns the BORDER value
	 */
	public int getBorder() {
		return border;
	}

	/**
	 * Setting the cell spacing attribute in table tag.
	 */
	public void setCellSpacing(int num) {
		cellSpacing = num;
	}

	/**
	 * Returns the cell spacing value.
	 */
	public int getCellSpacing() {
		return cellSpacing;
	}

	/**
	 * Setting the cell padding for the table ...
	 */
	public void setCellPadding(int num) {
		cellPadding = num;
	}

	/**
	 * Returns the cell padding attribute of the table.
	 */
	public int getCellPadding() {
		return cellPadding;
	}

	/**
	 * Create the body of this object from a SQL statement and a database connection. The statement is executed and every row
	 * of the result becomes a row of this table; null values are replaced by "&amp;nbsp;". Errors are printed to standard out.
	 * 
	 * @param sql
	 *            A String containing the SQL statement that will return all the information fetched in this table.
	 * @param dbCon
	 *            A connection to a database.
	 */
	public void createTable(String sql, Connection dbCon) {
		// Does nothing when either argument is null. Otherwise any failure is printed to standard
		// out and the table is left with an emptied body.
		if (sql != null && dbCon != null) {
			// Replaces the current body, so an earlier createTable or add is discarded even if the
			// query then fails.
			objects = new Vector();

			PreparedStatement stmt = null;
			try {
				// Execute the statement
				stmt = dbCon.prepareStatement(sql);
				ResultSet dbResults = stmt.executeQuery();
				ResultSetMetaData meta = dbResults.getMetaData();

				int cols = meta.getColumnCount();
				Vector resultValues = new Vector();
				int j = 0;

				while (dbResults.next()) {
					j++;
					String[] tempValues = new String[cols];
					for (int i = 0; i < cols; i++) {
						// JDBC columns are 1-based, hence i + 1.
						tempValues[i] = dbResults.getString(i + 1);
						// Must add a "&nbsp;" so the cell does not disappear.
						if (tempValues[i] == null) {
							tempValues[i] = "&nbsp;";
						}
					}
					resultValues.addElement(tempValues);
				}

				String[][] results = new String[resultValues.size()][cols];
				Enumeration enumer = resultValues.elements();
				int i = 0;
				while (enumer.hasMoreElements()) {
					results[i] = (String[]) enumer.nextElement();
					i++;
				}

				// Construct the table
				createTable(results);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			} finally {
				// The statement is closed on every path, and an error while closing is ignored.
				// Closing it also closes its result set.
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception e) {
						// ignore close exceptions
					}
				}
			}
		}
	}

	/**
	 * Creates the body of a table using a 2 dimensional array. The table will be displayed as it appears in construction of the
	 * array.
	 * 
	 * @param tableData
	 *            The two dimensional array containing the objects
	 */
	public TableRow[] createTable(String[][] tableData) {
		// Collects every row created. A null inner array still gets a row here, but that row is
		// never added to the table body.
		Vector temp = new Vector();

		if (tableData != null) {
			objects = new Vector();

			for (int i = 0; i < tableData.length; i++) {
				TableRow tempRow = createTableRow();
				temp.addElement(tempRow);

				if (tableData[i] != null) {
					for (int j = 0; j < tableData[i].length; j++) {
						TableCell tempCell = new TableCell();
						tempCell.add(tableData[i][j]);

						tempRow.add(tempCell);
					}

					add(tempRow);
				}
			}
		}

		TableRow[] rows = new TableRow[temp.size()];
		temp.copyInto(rows);

		return rows;
	}

	/**
	 * Creates the body of a table using an array of table rows. The will result in the behavior of the table rows as were
	 * inserted into this table.
	 * 
	 * @param rows
	 *            The array that contains the TableRows that will be added to the table body in first to last order
	 */
	public void createTable(TableRow[] rows) {
		if (rows != null) {
			objects = new Vector();

			for (int i = 0; i < rows.length; i++) {
				add(rows[i]);
			}
		}
	}

	/**
	 * Creates the body of a table using a 1 dimensional array and a number of columns.
	 * 
	 * @param cols
	 *            The number of columns in this table
	 * @param cellData
	 *            The array that contains the values needed to make the table
	 */
	public void createTable(int cols, String[] cellData) {
		if (cellData != null) {
			objects = new Vector();

			// Fills rows left to right with up to cols cells each. With 5 values and cols 2, the
			// rows hold 2, 2 and 1 cells.
			for (int i = 0; i < cellData.length;) {
				TableRow tempRow = new TableRow();

				for (int j = 0; j < cols && i < cellData.length; j++) {
					TableCell tempCell = new TableCell();
					tempCell.add(cellData[i++]);
					tempRow.add(tempCell);
				}

				add(tempRow);
			}
		}
	}

	/**
	 * Creates the body of a table using an array of table cells and a number of columns. Each TableRow will have at most cols
	 * number of columns.
	 * 
	 * @param cols
	 *            The number of columns in this table
	 * @param cells
	 *            The array that contains the TableCells that will be added to the body of this table
	 */
	public void createTable(int cols, TableCell[] cells) {
		if (cells != null) {
			objects = new Vector();

			for (int i = 0; i < cells.length;) {
				int colCount = 0;

				TableRow tempRow = new TableRow();

				while (colCount < cols && i < cells.length) {
					TableCell tempCell = cells[i++];

					tempRow.add(tempCell);

					// A row is closed once the counted width reaches cols. With cols 3, spans 2
					// and 0 count as 2 + 1 = 3, so one row.
					colCount += tempCell.getColSpan(); // A colspan of 0 counts as one column
					if (tempCell.getColSpan() == 0) {
						colCount++;
					}
				}

				add(tempRow);
			}
		}
	}

	/**
	 * Returns the current row of this table. If no row is created, null is returned.
	 */
	protected TableRow getCurrentRow() {
		// The current row is always the last one added. A null or empty body means there is none
		// yet.
		if (objects == null || objects.size() == 0) {
			return null;
		}

		return (TableRow) objects.lastElement();
	}

	/**
	 * Adds a row to this table and shifts the current row to the newest row.
	 */
	public void newRow() {
		add(new TableRow());
	}

	/**
	 * Adds an HTMLObject to the bottom of the current table row.
	 * 
	 * @param element
	 *            An HTMLObject that will be added to this container
	 */
	public void add(HTMLObject element) {
		if (element != null) {
			add(new TableCell(element));
		}
	}

	/**
	 * Adds an TableCell to the bottom of the current table row.
	 * 
	 * @param element
	 *            An TableCell that will be added to this container
	 */
	public void add(TableCell element) {
		if (element != null) {
			TableRow currRow = getCurrentRow();

			// The first cell added to an empty table creates the first row on demand.
			if (currRow == null) {
				newRow();
				currRow = getCurrentRow();
			}

			currRow.add(element);
		}
	}

	/**
	 * Adds an TableRow to the bottom of the table
	 * 
	 * @param element
	 *            An TableRow that will be added to this table
	 */
	public void add(TableRow element) {
		if (element != null) {
			// No null check on objects here; it relies on the container having created it.
			objects.addElement(element);
		}
	}

	/**
	 * Sets the align attribute of the table: center, left, right
	 */
	public void setAlign(String value) {
		align = value;
	}

	public String getAlign() {
		return align;
	}

	/**
	 * Returns the number of columns contained in the row with the most columns
	 * 
	 * @return The number of columns in this table
	 */
	protected int maxCols() {
		int cols = 0;

		if (objects != null && objects.size() > 0) {
			Enumeration enumer = objects.elements();
			while (enumer.hasMoreElements()) {
				TableRow tempRow = (TableRow) enumer.nextElement();
				int colsInRow = tempRow.numCols();

				if (colsInRow > cols) {
					cols = colsInRow;
				}
			}
		}

		return cols;
	}

	/**
	 * Make sure this table has values before writing it out
	 */
	protected boolean canDisplay() {
		// Only checks that the elements are prepared. An empty table still writes its table tags.
		if (elements == null)
			return false;

		return true;
	}

	/**
	 * The table and its elements are written out to the writer
	 * 
	 * @param out
	 *            The writer to write to
	 */
	public void display(PrintWriter out) {
		prepareElements();

		if (canDisplay()) {
			// Start writing the table tag
			out.print("<table ");

			if (cssClass != null) {
				out.print("class=\"" + cssClass + "\" ");
			}

			if (align != null) {
				out.print("align=\"" + align + "\" ");
			}

			if (width != null) {
				out.print("width=\"" + width + "\" ");
			}

			if (bgColor != null) {
				out.print("bgcolor=\"" + bgColor + "\" ");
			}

			// Always written, even at 0, unlike spacing and padding.
			out.print("border=\"" + border + "\" ");

			// If the cell spacing is 0 just don't even put it in
			if (cellSpacing > 0) {
				out.print("cellspacing=\"" + cellSpacing + "\" ");
			}

			// If cell padding is zero don't print it
			if (cellPadding > 0) {
				out.print("cellpadding=\"" + cellPadding + "\" ");
			}

			out.println(">");

			// Write out the caption
			if (caption != null) {
				out.print("<caption ");
				if (captionAlign != null) {
					out.print("align=\"" + captionAlign + "\" ");
				}
				out.println(">");
				out.println(caption);
				out.println("</caption>");
			}

			// Write out the title for the table if it is there
			if (title != null) {
				// The title spans the widest row, counting colspans, so it centers over the whole
				// table.
				out.print("<tr><td align=\"center\" colspan=\"" + maxCols() + "\"> ");
				out.print(title);
				out.println(" </td></tr>");
			}

			// Write out the table headers if given
			if (tableHeaders != null && tableHeaders.length > 0) {
				out.println("<tr>");
				for (int i = 0; i < tableHeaders.length; i++) {
					tableHeaders[i].display(out);
				}

				out.println("</tr>");
			}

			// For every row ...
			for (int i = 0; i < elements.length; i++) {
				elements[i].display(out);
			}

			// Finished with this table ...
			out.println("</table>");
		}
	}

	protected TableRow createTableRow() {
		return new TableRow();
	}
}
