/*
 * Builds an HTML img tag from a source, a numeric border and an optional alt text, escaping each
 * quoted attribute value before writing it.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * The Image class is used to create image tags.
 */
public class Image extends HTMLComponent {
	private String src;

	private String alt;

	/**
	 * Defaults to zero, so display writes border=0 unless a caller sets another value.
	 */
	private int boarder = 0;

	public Image() {
		super();
	}

	public Image(String src) {
		this();
		this.src = src;
	}

	public Image(String src, String alt) {
		this(src);
		this.setAlt(alt);
	}

	public void setSource(String src) {
		this.src = src;
	}

	public String getSource() {
		return this.src;
	}

	public void setBoarder(int boarder) {
		this.boarder = boarder;
	}

	public int getBoarder() {
		return this.boarder;
	}

	public String getAlt() {
		return this.alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	/**
	 * Replaces double and single quotes with entities so a value cannot end its quoted attribute
	 * early; null is returned unchanged.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void display(PrintWriter out) {
		out.print("<img src=\"");
		out.print(escapeAttribute(this.src));
		out.print("\" border=");
		out.print(String.valueOf(this.boarder));
		// Alt is written only when set, while src is always written.
		if (this.getAlt() != null) {
			out.print(" alt=\"");
			out.print(escapeAttribute(this.getAlt()));
			out.print("\"");
		}
		out.println(">");
	}
}
