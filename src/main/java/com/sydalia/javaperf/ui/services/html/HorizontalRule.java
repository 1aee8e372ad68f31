/*
 * Writes a bare hr tag, ignoring every inherited component setting.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class HorizontalRule extends HTMLComponent {
	public void display(PrintWriter out) {
		out.println("<hr>");
	}
}
