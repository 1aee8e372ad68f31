package com.sydalia.shared.util.controller.report.message;

import java.util.ArrayList;

/**
 * A list of texts put as a rule status parameter; its text (used when the parameter is printed
 * into a message) is the items separated by ", ".
 */
public class PrintableList extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;

	@Override
	public String toString()
	{
		return String.join(", ", this);
	}
}
