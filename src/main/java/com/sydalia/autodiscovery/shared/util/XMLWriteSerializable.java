/*
 * Lets an object describe its own state as a JDOM element.
 */
package com.sydalia.autodiscovery.shared.util;

import org.jdom.Element;

public interface XMLWriteSerializable {
	public Element toElement();
}
