/*
 * Tells Castor how to read and write the conditional-config element as a ConditionalConfig: an
 * optional boolean enabled flag followed by callee-side-config and caller-side-config child
 * elements. The constructor builds one field descriptor per child, each pairing an XML name with
 * an anonymous handler that moves values between the element and the object's accessors, plus a
 * validator. The children are registered as a sequence, so their XML order follows the order of
 * the addSequenceElement calls.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.CalleeSideConfig;
import com.sydalia.javaperf.instrument.conf.CallerSideConfig;
import com.sydalia.javaperf.instrument.conf.ConditionalConfig;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class ConditionalConfigDescriptor extends XMLClassDescriptorImpl {

	private String _nsPrefix;

	private String _nsURI;

	private String _xmlName = "conditional-config";

	private boolean _elementDefinition;

	private XMLFieldDescriptor _identity;

	public ConditionalConfigDescriptor() {
		super();
		_elementDefinition = true;
		// Declares a sequence compositor; the three addSequenceElement calls below then fix the
		// expected element order as enabled, callee-side-config, caller-side-config, and
		// reordering those calls changes the XML layout.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		FieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _enabled
		desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE,
				"_enabled", "enabled", org.exolab.castor.xml.NodeType.Element);
		handler = new XMLFieldHandler() {
			public Object getValue(Object object)
					throws IllegalStateException {
				ConditionalConfig target = (ConditionalConfig) object;
				// An unset flag yields null so the enabled element is left out instead of being
				// written as false; for example, hasEnabled true and getEnabled false gives
				// Boolean.FALSE.
				if (!target.hasEnabled()) {
					return null;
				}
				return (target.getEnabled()) ? Boolean.TRUE : Boolean.FALSE;
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ConditionalConfig target = (ConditionalConfig) object;
					// if null, use delete method for optional primitives
					if (value == null) {
						target.deleteEnabled();
						return;
					}
					target.setEnabled(((Boolean) value).booleanValue());
				} catch (Exception ex) {
					// Any failure, such as a value that is not a Boolean, is rethrown as
					// IllegalStateException carrying only the original exception's toString text.
					throw new IllegalStateException(ex.toString());
				}
			}

			// A primitive boolean has no object to construct, so no instance is returned.
			public Object newInstance(Object parent) {
				return null;
			}
		};
		// The schema type is the XML Schema name boolean, while the Java side uses the primitive
		// Boolean.TYPE given above.
		desc.setSchemaType("boolean");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _enabled
		fieldValidator = new FieldValidator();
		// Restricts the enabled field's content to boolean values; the two object fields below get
		// a FieldValidator with no type validator.
		BooleanValidator typeValidator = new BooleanValidator();
		fieldValidator.setValidator(typeValidator);
		desc.setValidator(fieldValidator);
		// -- _calleeSideConfig
		desc = new XMLFieldDescriptorImpl(
				com.sydalia.javaperf.instrument.conf.CalleeSideConfig.class,
				"_calleeSideConfig", "callee-side-config",
				org.exolab.castor.xml.NodeType.Element);
		handler = new XMLFieldHandler() {
			public Object getValue(Object object)
					throws IllegalStateException {
				ConditionalConfig target = (ConditionalConfig) object;
				return target.getCalleeSideConfig();
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ConditionalConfig target = (ConditionalConfig) object;
					target.setCalleeSideConfig(
							(CalleeSideConfig) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Supplies an empty CalleeSideConfig for Castor to populate from the
			// callee-side-config element before setValue hands it to the target.
			public Object newInstance(Object parent) {
				return new CalleeSideConfig();
			}
		};
		desc.setSchemaType(
				"com.sydalia.javaperf.instrument.conf.CalleeSideConfig");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _calleeSideConfig
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
		// -- _callerSideConfig
		desc = new XMLFieldDescriptorImpl(
				com.sydalia.javaperf.instrument.conf.CallerSideConfig.class,
				"_callerSideConfig", "caller-side-config",
				org.exolab.castor.xml.NodeType.Element);
		handler = new XMLFieldHandler() {
			public Object getValue(Object object)
					throws IllegalStateException {
				ConditionalConfig target = (ConditionalConfig) object;
				return target.getCallerSideConfig();
			}

			public void setValue(Object object, Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					ConditionalConfig target = (ConditionalConfig) object;
					target.setCallerSideConfig((CallerSideConfig) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				return new CallerSideConfig();
			}
		};
		desc.setSchemaType(
				"com.sydalia.javaperf.instrument.conf.CallerSideConfig");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);

		// -- validation code for: _callerSideConfig
		fieldValidator = new FieldValidator();
		desc.setValidator(fieldValidator);
	}

	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Unlike the filter descriptors, there is no fallback to a parent here: _identity is never
	 * assigned, so this returns null.
	 */
	public FieldDescriptor getIdentity() {
		return _identity;
	}

	public Class getJavaClass() {
		return com.sydalia.javaperf.instrument.conf.ConditionalConfig.class;
	}

	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	public String getNameSpaceURI() {
		return _nsURI;
	}

	public TypeValidator getValidator() {
		return this;
	}

	/**
	 * Defaults to conditional-config through the field initializer; the constructor does not
	 * change it.
	 */
	public String getXMLName() {
		return _xmlName;
	}

	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
