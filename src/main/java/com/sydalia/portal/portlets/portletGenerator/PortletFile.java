/*
 * Describes one saved portlet: an id, a name, a creation time in epoch milliseconds and a cloned
 * XML description. It can be rendered two ways: as a short "file" element carrying only
 * attributes, or as a full element named by the id that embeds a further clone of the description.
 * Instances sort newest first, so a sorted list puts the latest portlet at its head.
 */
package com.sydalia.portal.portlets.portletGenerator;

import com.sydalia.portal.shared.Util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Element;

public class PortletFile implements Comparable<PortletFile> {

	private String name;
	private long creationDate;
	private Element portletDescription;
	private String id;

	/**
	 * The description is cloned, so later edits to the caller's element do not reach this
	 * instance. A null description fails here.
	 */
	public PortletFile(String id, String name, long creationDate, Element portletDescription) {
		this.id = id;
		this.name = name;
		this.creationDate = creationDate;
		this.portletDescription = (Element) portletDescription.clone();

	}

	public String getName() {
		return this.name;
	}

	public long getCreationDate() {
		return this.creationDate;
	}

	/**
	 * This is the listing form. It carries id, name and date, where the date is the raw
	 * millisecond count as text, and it has no description content.
	 */
	public Element getPortletFileElement() {
		Element fileElement = new Element("file");
		Attribute nameAttribute = new Attribute("name", this.name);
		Attribute idAttribute = new Attribute("id", this.id);
		Attribute creationDateAttribute = new Attribute("date", String.valueOf(this.creationDate));
		fileElement.setAttribute(idAttribute);
		fileElement.setAttribute(nameAttribute);
		fileElement.setAttribute(creationDateAttribute);
		return fileElement;
	}

	@Override
	public String toString() {
		// The date is printed in the JVM's default time zone, so the same instance prints
		// differently on differently configured hosts.
		GregorianCalendar time = new GregorianCalendar(TimeZone.getDefault());
		time.setTimeInMillis(this.creationDate);
		return "Name: " + this.name + "\nDate: " + time.getTime() + "\n:portlet description " + Util.getStringFromElement(this.portletDescription);
	}

	/**
	 * Returns the stored element itself, not a copy, so changes made by callers change this
	 * instance.
	 */
	public Element getPortletDescription() {
		return portletDescription;
	}

	public Element getPortletFileElementFull() {
		// The id becomes the element name, so it must be a legal XML name; JDOM rejects anything
		// else when the element is created.
		Element fileElement = new Element(this.id);
		Attribute nameAttribute = new Attribute("name", this.name);
		Attribute creationDateAttribute = new Attribute("date", String.valueOf(this.creationDate));
		fileElement.setAttribute(nameAttribute);
		fileElement.setAttribute(creationDateAttribute);
		fileElement.addContent((Element) this.portletDescription.clone());

		return fileElement;
	}

	/**
	 * Orders by descending creation date. For example, a file dated 2000 compared with one dated
	 * 1000 returns -1, so the newer file sorts first. Equal dates return 0 whatever the names.
	 */
	@Override
	public int compareTo(PortletFile arg0) {
		if (getCreationDate() == arg0.getCreationDate()) {
			return 0;
		}
		if (getCreationDate() < arg0.getCreationDate()) {
			return 1;
		}
		return -1;
	}



}
