/*
 * Implemented by types that render themselves as a JDOM element according to a given XML syntax.
 */
package com.sydalia.shared.util.xml;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import org.jdom.Element;

public interface ObjectToXml
{
	Element toXml(XmlSyntax syntax) throws PssInternalException;
}
