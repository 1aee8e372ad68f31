/*
 * Writes one radio input per display value, all sharing the component name, and checks the one
 * equal to the selected value.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class Radio extends HTMLComponent {

	/**
	* Contstructors
	*/
	public Radio() { }

	/**
	* Constructor.
	*/
	public Radio(String name) {
		super(name);
	}

	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	* Display one radio input for each display value.
	*/
	public void display(PrintWriter out) {
		// Nothing is written unless the name is set and both arrays are non-null, with display
		// values non-empty.
		if (! canDisplay())
			return;

		for (int i = 0; i < this.displayValues.length; i++) {
			out.print("<INPUT type=\"radio\" name=\"");
			out.print(escapeAttribute(this.name));
			out.print("\" value=\"");
			out.print(escapeAttribute(this.displayValues[i]));
			out.print("\"");
			// Matching is case-sensitive, and a null selected value checks no input.
			if (this.displayValues[i].equals(this.selected)) {
				out.print("checked");
			}
			out.println(">");
		}
	}

}
