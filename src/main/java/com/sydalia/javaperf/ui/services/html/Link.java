package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

/**
 * Anchor whose body is its child objects, each displayed in order between the tags.
 */
public class Link extends HTMLContainer {
	String href;
	// title attribute of the anchor tag
	String title;

	public Link(String href) {
		super();
		this.href = href;
	}

	/**
	 * Constructor.
	 *
	 * @param	href  A string representation of the href property of the anchor tag
	 * @param	text  A string representation of the text of the link
	 */
	public Link(String href, String text) {
		this(href);
		add(text);
	}

	/**
	 * Constructor.
	 *
	 * @param	href  A string representation of the href property of the anchor tag
	 * @param	texts  An array of strings to be displayed as the link
	 */
	public Link(String href, String texts[]) {
		this(href);
		add(texts);
	}

	/**
	 * Constructor.
	 *
	 * @param	href  A string representation of the href property of the anchor tag
	 * @param	object  An object to be displayed as the link.  The object must be a subclass of HTMLObject
	 */
	public Link(String href, HTMLObject object) {
		this(href);
		add(object);
	}

	/**
	 * Constructor.
	 *
	 * @param	href  A string representation of the href property of the anchor tag
	 * @param	objects  Objects to be displayed as the link.  The objects must be subclasses of HTMLObject
	 */
	public Link(String href, HTMLObject objects[]) {
		this(href);
		add(objects);
	}

	/**
	 * Check to see if the component can be displayed.
	 *
	 */
	protected boolean canDisplay() {
		// the only thing that is mandatory is the href and the data
		if (href == null) {
			return false;
		}
		// A link renders only with an href and at least one child. Link(href, null text) therefore
		// outputs nothing.
		if (this.objects == null) {
			return false;
		}
		if (this.objects.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Set the title property.
	 *
	 * @param	title  A string representation of the title property of the anchor tag
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void display(PrintWriter out) {
		// Refreshing elements first keeps the array in step with objects. Once canDisplay passes,
		// elements is non-null and holds every child.
		this.prepareElements();
		if (this.canDisplay()) {
			// The title is written in single quotes. escapeAttribute turns ' into &#39;, so a
			// title cannot end the attribute early.
			out.print("<a href=\"" + escapeAttribute(this.href) + "\" " + (this.title != null ? " title='" + escapeAttribute(this.title) + "' " : " ") + "> ");
			for (int i = 0; i < this.elements.length; i++) {
				this.elements[i].display(out);
			}
			out.print(" </a> ");
		}
	}
}
