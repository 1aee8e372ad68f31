/*
 * Describes to Castor XML how an ExcludeMethodList maps to an "exclude-method-list" element
 * holding any number of "method" children. The constructor sets up a single field descriptor in a
 * sequence compositor and gives it an anonymous handler. On reading, the handler creates a blank
 * Method, and Castor fills it and appends it to the list. On writing, the handler returns the full
 * list, and the getters give Castor the class, element name and namespace.
 */
package com.sydalia.javaperf.heatseeker.policy.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ExcludeMethodListDescriptor extends XMLClassDescriptorImpl {

	private String _nsPrefix;
	private String _nsURI = "http://www.sydalia.com/indepth/j2ee/HeatseekerPolicy";
	private boolean _elementDefinition;
	/**
	 * Name of the wrapping element; each child is named "method" by the field descriptor below.
	 */
	private String _xmlName = "exclude-method-list";
	private XMLFieldDescriptor _identity;

	public ExcludeMethodListDescriptor() {
		super();
		_elementDefinition = true;
		this.setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- field: method
		desc = new XMLFieldDescriptorImpl(
				com.sydalia.javaperf.heatseeker.policy.Method.class,
				"_methodList", "method", NodeType.Element);
		// The target is always cast to ExcludeMethodList, so this handler only works with that
		// class, matching getJavaClass.
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList target = (com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList) object;
				return target.getMethod();
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList target = (com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList) object;
					// Appends rather than sets, so three method elements in the input yield a list
					// of three in the same order.
					target
							.addMethod((com.sydalia.javaperf.heatseeker.policy.Method) value);
				} catch (Exception ex) {
					// Wraps any failure, including a bad cast of the value, as an
					// IllegalStateException that carries only the message text.
					throw new IllegalStateException(ex.toString());
				}
			}

			public void resetValue(Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList target = (com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList) object;
					// Clears every Method already held, not just one entry.
					target.removeAllMethod();
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				// Blank instance that the unmarshaller populates before handing it to setValue.
				return new com.sydalia.javaperf.heatseeker.policy.Method();
			}
		});
		// The schema type is given as the Java class name of the child.
		desc.setSchemaType("com.sydalia.javaperf.heatseeker.policy.Method");
		desc.setHandler(handler);
		desc
				.setNameSpaceURI("http://www.sydalia.com/indepth/j2ee/HeatseekerPolicy");

		// Multivalued with a minimum of 0 lets the list be empty, so an exclude-method-list with
		// no children is still valid.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);

	}

	public AccessMode getAccessMode() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.heatseeker.policy.ExcludeMethodList.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	public TypeValidator getValidator() {
		// Returning itself makes this descriptor the type validator, which applies the field
		// validator set up in the constructor.
		return this;
	}

	public String getXMLName() {
		return _xmlName;
	}

	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
