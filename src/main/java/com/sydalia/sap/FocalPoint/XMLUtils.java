package com.sydalia.sap.FocalPoint;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLUtils {


    /**
     * Builds a hashtable with the properties found in the file that is passed in. The file should be in Gaia XML format.
     * @param filename
     * @return the hashtable that was built.
     * @throws Exception
     */
    public static Hashtable buildPropertiesHash(String filename) throws Exception {
        InputStream is = new FileInputStream(filename);
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(is);
            // Only direct children of the root are read; nested elements are not flattened.
            return buildPropertiesHashReq(doc.getRootElement().getChildren());
        } finally {
            // The stream is closed even when parsing fails.
            is.close();
        }
    }


    /*
     Builds a hashtable from the non-empty text of the given elements, keyed by element name.
     * @param elementList
     * @throws Exception
     */
    protected static Hashtable buildPropertiesHashReq(List elementList) throws Exception {
        Hashtable properties = new Hashtable();

        Element e = null;
        String val = null;
        if (0 == elementList.size()) {
            return properties;
        }
        for (int listCounter = 0; listCounter < elementList.size(); listCounter++) {
            e = (Element) elementList.get(listCounter);

            val = e.getTextTrim();
            if (val != null) {
                // Empty elements are left out, unlike RegistryMgr.buildProperties, which stores
                // them as "".
                if (!val.equals("")) {
                    String ss = e.getName();
                    // A repeated element name keeps only the last value.
                    properties.put(ss, e.getTextTrim());
                }
            }
        }
        return properties;
    }
}
