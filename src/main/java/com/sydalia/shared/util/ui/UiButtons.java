/*
 * Collects dialog buttons in the order they are added and writes them as a buttons element, with
 * one button child per entry holding that constant's string form.
 */
package com.sydalia.shared.util.ui;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class UiButtons {

	private LinkedList<ButtonType> m_buttons = new LinkedList<ButtonType>();

	public void add(ButtonType button) {
		m_buttons.add(button);

	}

	public Element toXml() {
		Element root = new Element("buttons");
		Iterator<ButtonType> buttons = m_buttons.iterator();
		while (buttons.hasNext()) {
			ButtonType buttonType = buttons.next();
			Element buttonElement = new Element("button");
			buttonElement.setText((buttonType.toString()));
			root.addContent(buttonElement);
		}
		return root;
	}
}
