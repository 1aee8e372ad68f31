package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.sql.Connection;

public class List extends HTMLContainer {

	/**
	 * Constructor.  Add an object to the List.
	 *
	 * @param object Object to add to the List
	 */
	public List(HTMLObject object) {
		add(object);
	}

	/**
	 * Constructor
	 *
	 * @param objects Array of Objects to add to the List
	 */
	public List(HTMLObject objects[]) {
		add(objects);
	}

	/**
	 * Constructor.  Add text to the list.
	 *
	 * @param text Text to add to the List
	 */
	public List(String text) {
		add(text);
	}

	/**
	 * Constructor
	 *
	 * @param texts Array of Strings to add to the List
	 */
	public List(String texts[]) {
		add(texts);
	}

	/**
	 * Constructor
	 *
	 * @param sql  a SQL statement whose first column populates the List
	 */
	public List(String sql, Connection dbCon) {
		// A failed or empty query gives null, which adds nothing. The result is an empty list that
		// displays nothing.
		add(getData(sql, dbCon));
	}

	/**
	 * Check to see if the component can be displayed.
	 *
	 */
	protected boolean canDisplay() {
		if (this.objects == null) {
			return false;
		}
		if (this.objects.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Display the elements as an unordered list.
	 *
	 */
	public void display(PrintWriter out) {

		// Elements are rebuilt before the check so the loop below sees every child and never a
		// null array.
		this.prepareElements();
		if (this.canDisplay()) {
			// output the list in an unordered list
			out.println("<ul>");

			for (int i = 0; i < this.elements.length; i++) {
				// Each child becomes one list item, in insertion order.
				out.print("<li> ");
				this.elements[i].display(out);
				out.println("</li>");
			}
			out.println("</ul>");
		}
	}
}
