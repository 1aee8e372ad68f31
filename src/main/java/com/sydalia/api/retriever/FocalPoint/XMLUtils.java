/*
 * Reads an XML file and builds a map from the element name of each direct child of the root to
 * that child's trimmed text.
 */
package com.sydalia.api.retriever.FocalPoint;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLUtils {

	public static HashMap<String, String> buildPropertiesHash(String path) throws Exception {
		// The try-with-resources block closes the stream even when parsing throws.
		try (InputStream is = new FileInputStream(path)) {
	    SAXBuilder builder = new SAXBuilder();
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    Document doc = builder.build(is);
	    return buildPropertiesHashReq(doc.getRootElement().getChildren());
		}
	}

	/**
	 * Children whose trimmed text is empty are skipped. When names repeat, the later child
	 * replaces the earlier one, e.g. two a children with texts x and y give a=y. Each list item
	 * must be an Element, or the cast throws.
	 */
	protected static HashMap<String, String> buildPropertiesHashReq(List<?> list) throws Exception {

        int listCounter = 0;
        HashMap<String, String> properties = new HashMap<>();
        List<?> elementList = list;
        Element e = null;

        if (0 == elementList.size()) {

            return properties;
        }
        for (;listCounter < elementList.size(); listCounter++) {
            e = (Element) elementList.get(listCounter);
            String val = e.getTextTrim();
            if(val != null && !val.equals("")){
                String tagName = e.getName();
            	properties.put(tagName, e.getTextTrim());
            }
        }

        return properties;
    }
}
