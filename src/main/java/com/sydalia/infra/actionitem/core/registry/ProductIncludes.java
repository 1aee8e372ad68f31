/*
 * Expands include references inside a product's resource XML. The constructor collects each child
 * of the product's includes element under its mandatory name attribute, so it must run before
 * replace. replace rebuilds the tree recursively, keeping the trimmed text, and swaps each include
 * element for a copy of the named block's children.
 */
package com.sydalia.infra.actionitem.core.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class ProductIncludes {

    /**
     * A later include with the same name overwrites the earlier one.
     */
    private HashMap<String, Element> m_includes = new HashMap<>();

    public ProductIncludes(Element product) throws PssInternalException {
        Element xml = product.getChild("includes");
        if (xml == null) {
            return;
        }
        for (Object child : xml.getChildren()) {
            Element childXml = (Element) child;
            String name = XmlUtility.getAttributeMandatory(childXml, "name");
            m_includes.put(name, childXml);
        }
    }

    /**
     * Builds a new element and drains the input: removeContent detaches all its children.
     * Attributes and non-element content are not copied apart from the trimmed text.
     */
    public Element replace(Element xml) throws PssInternalException {
        Element result = new Element(xml.getName());
        String text = xml.getTextTrim();
        if (text != null) {
            result.setText(text);
        }
        List removed = xml.removeContent();
        for (Object toAdd : removed) {
            if (!(toAdd instanceof Element)) {
                continue;
            }
            Element toAddXml = (Element) toAdd;
            if (toAddXml.getName().equals("include")) {
                String name = XmlUtility.getAttributeMandatory(toAddXml, "name");
                Element include = m_includes.get(name);
                // Cloning keeps the stored block intact so it can be inlined into many resources;
                // its children are inserted as they are, without further expansion.
                include = (Element) include.clone();
                result.addContent(include.removeContent());
            } else {
                result.addContent(replace(toAddXml));
            }
        }
        return result;
    }

}
