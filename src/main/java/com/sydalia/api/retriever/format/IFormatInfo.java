package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.FocalPoint.Dumpable;
import com.sydalia.api.retriever.query.InfoObject;

import org.jdom.Element;

/**
 * This interface is the parent interface of all the formatter classes. the
 * interface extends the Dumpable & InfoObject interfaces because each format
 * info is an Dumpable object and InfoObject object.
 */
public interface IFormatInfo extends Dumpable, InfoObject {
	
	/**
	 * parse the given xml and return true if it was parsed successfully
	 * @param queryFormatterElement the formatter xml element
	 * @return true if parsed ok
	 */
	public boolean parseFromXml(Element queryFormatterElement);
	
}
