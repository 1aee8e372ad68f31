/*
 * Writes a single HTML line break tag, using no component state.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class Break extends HTMLComponent {
  public Break() {
    super();
  }

  public void display(PrintWriter out) {
    out.println("<br>");
  }
  
}
