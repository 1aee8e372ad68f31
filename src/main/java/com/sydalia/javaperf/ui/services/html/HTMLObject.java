/*
 * Root HTML type; each subclass writes its markup via display.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public abstract class HTMLObject {
	public abstract void display(PrintWriter out);
}
