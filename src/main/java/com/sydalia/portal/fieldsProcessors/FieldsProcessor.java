package com.sydalia.portal.fieldsProcessors;

import org.jdom.Document;

/**
 * Prepares the fields definition of a portlet for its renderer.
 */
public interface FieldsProcessor
{
	/**
	 * @return the fields document the renderer uses
	 */
	Document getProcessedFields();
}
