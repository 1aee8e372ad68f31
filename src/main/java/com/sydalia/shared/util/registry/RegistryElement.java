package com.sydalia.shared.util.registry;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;

/**
 * An element whose name does not have to conform to the XML naming rules. The name is stored in an escaped, XML-valid
 * form and the real name is returned to callers, except when the element is being written by XMLOutputter, which gets
 * the escaped name.
 */
public class RegistryElement extends Element {

	private String m_realName = null;

	public RegistryElement() {
		super();
	}

	public RegistryElement(String elementName) {
		// The placeholder is needed because the JDOM constructor checks the name against XML
		// rules; the real name is set and escaped by the override below.
		super("temporary");
		setName(elementName);
	}

	public RegistryElement(int elementName) {
		this(Integer.toString(elementName));
	}

	public RegistryElement(Element element) {
		this(element.getName());
		XmlUtility.copyAttributes(element, this);

		List<?> contentList = element.getContent();
		Iterator<?> content = contentList.iterator();

		while (content.hasNext()) {
			Object o = content.next();
			if (o instanceof Element) {
				Element temp = (Element) o;
				addContent(new RegistryElement(temp));
			} else if (o instanceof Content) {
				Content temp = (Content) o;
				Content add = (Content) temp.clone();
				addContent(add);
			}

		}

	}

	/**
	 * Detects the outputter by looking for its class on the current call stack, so every call
	 * builds an exception and walks its stack.
	 */
	private boolean isUsedByXmlOutputter(Element thisElement) {
		try {
			PssInternalException e = new PssInternalException("");
			if (e.stackContainsClass("org.jdom.output.XMLOutputter") == false) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// returns the escaped name - suitable for XML output
	public String getNameValidForXml() {
		return super.getName();
	}

	private void updateRealName(String xmlValidName) {
		m_realName = RegistryUtils.convertToRealXMLElementName(xmlValidName);
	}

	@Override
	public String getName() {

		String myName = super.getName();
		// Fast path: a name that needed no escaping is returned without the stack check.
		if (m_realName != null && m_realName.equals(myName)) {
			return myName;
		}

		// XMLOutputter must receive the escaped name, or it would write a name that is not valid
		// XML.
		if (isUsedByXmlOutputter(this)) {
			return myName;
		} else {
			return RegistryUtils.convertToRealXMLElementName(myName);
		}
	}

	@Override
	public Element setName(String elementName) {
		// Decodes the given name, so a name that is already escaped is stored in its decoded form.
		updateRealName(elementName);
		String validName = RegistryUtils.convertToValidXMLElementName(elementName);
		return super.setName(validName);
	}

	// for the delete
	@Override
	public boolean removeChild(String childName) {
		// Children report their real names, so a lookup by a real name is matched as it is
		// given.
		return super.removeChild(childName);
	}

	@Override
	public List<?> getChildren(String childName) {
		return super.getChildren(childName);
	}

	@Override
	public boolean removeChildren(String childName) {
		return super.removeChildren(childName);
	}

}
