/*
 * Describes the container-exceptionseeker-filter element to Castor, binding it to
 * ContainerExceptionseekerFilter with fields inherited from the exception-seeker rules descriptor;
 * it matches the application variant in all but element name and target class.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ContainerExceptionseekerFilterDescriptor extends
		ExceptionseekerRulesDescriptor {

	private String _nsPrefix;

	private String _nsURI;

	private String _xmlName;

	private boolean _elementDefinition;

	private XMLFieldDescriptor _identity;

	public ContainerExceptionseekerFilterDescriptor() {
		super();
		setExtendsWithoutFlatten(new ExceptionseekerRulesDescriptor());
		_xmlName = "container-exceptionseeker-filter";
		_elementDefinition = true;
	}

	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * With _identity left null in this class, identity lookups always fall through to the parent
	 * descriptor.
	 */
	public FieldDescriptor getIdentity() {
		if (_identity == null) {
			return super.getIdentity();
		}
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.instrument.conf.ContainerExceptionseekerFilter.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * The descriptor acts as its own type validator for instances of this element.
	 */
	public TypeValidator getValidator() {
		return this;
	}

	public String getXMLName() {
		return _xmlName;
	}

	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
