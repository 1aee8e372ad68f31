/*
 * Tells Castor XML how a Policies object maps to the "policies" element, which must hold one or
 * more "policy" children. The constructor builds one multivalued field descriptor in a sequence,
 * marks it required, and sets its minimum to one. An anonymous handler gives Castor the policy
 * list when writing. When reading, it creates blank Policy objects, adds each filled one, and can
 * clear them. The getters supply the class, element name and namespace used for lookup.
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

public class PoliciesDescriptor extends XMLClassDescriptorImpl {

	private String _nsPrefix;
	private String _nsURI = "http://www.sydalia.com/indepth/j2ee/HeatseekerPolicy";
	private boolean _elementDefinition;
	/**
	 * Name of the enclosing element; each child is named "policy" by the descriptor below.
	 */
	private String _xmlName = "policies";
	private XMLFieldDescriptor _identity;

	public PoliciesDescriptor() {
		super();
		_elementDefinition = true;
		this.setCompositorAsSequence();

		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- field: policy
		desc = new XMLFieldDescriptorImpl(
				com.sydalia.javaperf.heatseeker.policy.Policy.class,
				"_policyList", "policy", NodeType.Element);
		// The handler always casts its target to Policies, matching the class returned by
		// getJavaClass.
		handler = (new XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				com.sydalia.javaperf.heatseeker.policy.Policies target = (com.sydalia.javaperf.heatseeker.policy.Policies) object;
				return target.getPolicy();
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.Policies target = (com.sydalia.javaperf.heatseeker.policy.Policies) object;
					// One call per parsed policy element, so policies are appended in document
					// order.
					target
							.addPolicy((com.sydalia.javaperf.heatseeker.policy.Policy) value);
				} catch (Exception ex) {
					// Any failure in adding is rethrown as an IllegalStateException that holds
					// only the message text.
					throw new IllegalStateException(ex.toString());
				}
			}

			public void resetValue(Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					com.sydalia.javaperf.heatseeker.policy.Policies target = (com.sydalia.javaperf.heatseeker.policy.Policies) object;
					// Removes every Policy at once when Castor resets the field.
					target.removeAllPolicy();
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				// Blank Policy that the unmarshaller fills and then passes to setValue.
				return new com.sydalia.javaperf.heatseeker.policy.Policy();
			}
		});
		desc.setSchemaType("com.sydalia.javaperf.heatseeker.policy.Policy");
		desc.setHandler(handler);
		desc
				.setNameSpaceURI("http://www.sydalia.com/indepth/j2ee/HeatseekerPolicy");

		// Unlike the method lists, this field is required and its minimum is 1, so when Castor
		// validates, a policies element with no policy child is rejected.
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);

	}

	public AccessMode getAccessMode() {
		return null;
	}

	public FieldDescriptor getIdentity() {
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.heatseeker.policy.Policies.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	public TypeValidator getValidator() {
		// Serves as its own type validator, which enforces the minOccurs of 1 set in the
		// constructor.
		return this;
	}

	public String getXMLName() {
		return _xmlName;
	}

	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
