/*
 * Defines the fixed set of dialog button constants as instances of an I3Enum subclass, each
 * created with its class and a display value. It also turns a button name read from XML back into
 * the matching constant by looking it up among the ButtonType values.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * Button types used in dialogs for interacting with user.
 */
public class ButtonType extends I3Enum {

	/**
	 * Defines the value.
	 * 
	 * @param value
	 *            - enum's value.
	 */
	private ButtonType(String value) {
		// Private, so the constants declared below are the only instances.
		super(ButtonType.class, value);
	}
	
	private static final String ELEMENT_NAME = "button";
	
	public static ButtonType getEnumByName(String value) throws PssInternalException {
		return (ButtonType) getEnumByValue(ButtonType.class, value);
	}
	
	/**
	 * Returns null when the element has no button child, instead of attempting a lookup.
	 */
	public static ButtonType getFromXml(Element xml) throws PssInternalException {
		String button = xml.getChildText(ELEMENT_NAME);
		if (button == null) {
			return null;
		}
		return ButtonType.getEnumByName(button);
	}
	
	public static final ButtonType SKIP = new ButtonType("Skip");
	public static final ButtonType IGNORE = new ButtonType("Ignore");
	public static final ButtonType ABORT = new ButtonType("Abort");
	public static final ButtonType RETRY = new ButtonType("Retry");
	public static final ButtonType CANCEL = new ButtonType("Cancel");
	public static final ButtonType OK = new ButtonType("Ok");
	public static final ButtonType YES = new ButtonType("Yes");
	public static final ButtonType NO = new ButtonType("No");
	/**
	 * X is usually used for X button close in windows titles
	 */
	public static final ButtonType X = new ButtonType("x");
}
