/*
 * A choice box that offers just the options Yes and No, added in that order when it is
 * constructed.
 */
package com.sydalia.javaperf.ui.services.html;

public class YesNoChoiceBox extends ChoiceBox {
	boolean multiple = false;
	int size = 0;

	public YesNoChoiceBox(String name) {
		super(name);
		add(new String[] { "Yes", "No" });
	}
}
