/*
 * Lets an object fill its own state from a JDOM element, possibly throwing.
 */
package com.sydalia.autodiscovery.shared.util;

import org.jdom.Element;

public interface XMLReadSerializable {
	public void init(Element element) throws Exception;
}
