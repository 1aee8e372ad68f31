package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.util.StringTokenizer;

public class HTMLText extends HTMLObject {

	/**
	 * This class provides a very simple object for wrapping strings.  It is
	 * useful for simple display, but it is not implemented as a HTMLComponent,
	 * as it has no name.
	 */

	private String text;

	/**
	 * Constructor.
	 *
	 */
	public HTMLText(String text) {
		this.text = text;
	}


	/**
	 * Create an HTMLText from a String
	 *
	 * @param text   String to convert
	 */
	public static HTMLText getHTMLText(String text) {
		// Returns null for null text so the container add methods skip it.
		if (text == null) {
			return null;
		}
		else {
			return new HTMLText(text);
		}
	}

	/**
	 * Create an array of HTMLTexts.
	 *
	 * @param	(String[]) data
	 */
	public static HTMLText[] getHTMLTexts(String texts[]) {
		// A null array gives null, which containers ignore. Null entries inside the array still
		// become HTMLText objects.
		if (texts == null) {
			return(null);
		}
		else {
			HTMLText textArray[] = new HTMLText[texts.length];
			for (int i = 0; i < texts.length; i ++) {
				textArray[i] = new HTMLText(texts[i]);
			}
			return textArray;
		}
	}

	/**
	 * Return the text of a link with the link tags stripped, otherwise the
	 * first token of the text.
	 *
	 * @return     (String)
	 */
	public String toString() {
		StringTokenizer tokenizer;
		int start;
		int finish;

		if (text == null) {
			return null;
		}
		else {
			// very simple.  take the text between the opening tag and the closing tag
			if (text.indexOf("<a href=") >= 0) {
				// Example: "<a href=\"x.html\">Home</a>" gives "Home". The result runs from just
				// after the first '>' following the href up to the first "</a>".
				start = text.indexOf(">", text.indexOf("<a href="));
				finish = text.indexOf("</a>");
				return text.substring(start + 1, finish);
			}
			else {
				// Otherwise returns the first whitespace-separated token, so "Hello world" gives
				// "Hello". Blank text has no token and is returned unchanged.
				tokenizer = new StringTokenizer(text);
				return tokenizer.hasMoreTokens() ? tokenizer.nextToken() : text;
			}
		}
	}

	/**
	 * Display the text.
	 *
	 */
	public void display(PrintWriter out) {
		out.println(text);
	}

}
