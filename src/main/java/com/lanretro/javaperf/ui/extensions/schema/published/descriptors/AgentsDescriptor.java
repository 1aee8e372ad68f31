package com.lanretro.javaperf.ui.extensions.schema.published.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.published.Agents;

/**
 * Class AgentsDescriptor.
 * 
 */
@SuppressWarnings({ "serial", "unchecked" })
public class AgentsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String _nsURI;

	// Element name matched on unmarshal and written on marshal; namespace URI and prefix stay
	// null, so no namespace is used.
	private java.lang.String _xmlName;

	private java.lang.String _nsPrefix;

	private boolean _elementDefinition;

	private org.exolab.castor.xml.XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AgentsDescriptor() {
		super();
		_xmlName = "agents";
		_elementDefinition = true;

		// -- set grouping compositor
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _copyList
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				com.lanretro.javaperf.ui.extensions.schema.published.Copy.class,
				"_copyList", "copy", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object)
					throws IllegalStateException {
				final Agents target = (Agents) object;
				return target.getCopy();
			}

			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Agents target = (Agents) object;
					// Each copy element in the XML arrives singly, so the handler appends rather
					// than replacing the list.
					target.addCopy((com.lanretro.javaperf.ui.extensions.schema.published.Copy) value);
				} catch (final Exception ex) {
					// Any failure, including a wrong value type, is rethrown as
					// IllegalStateException holding only the message text.
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public void resetValue(final Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Agents target = (Agents) object;
					// Reset clears the whole list so a re-read does not append onto stale copies.
					target.removeAllCopy();
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				return new com.lanretro.javaperf.ui.extensions.schema.published.Copy();
			}
		};
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Copy");
		desc.setHandler(handler);
		// Multivalued with minimum occurrence zero: any number of copy elements, including none,
		// is valid.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		// -- _instrumentationConfig
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				com.lanretro.javaperf.ui.extensions.schema.published.InstrumentationConfig.class,
				"_instrumentationConfig", "instrumentation-config",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object)
					throws IllegalStateException {
				final Agents target = (Agents) object;
				return target.getInstrumentationConfig();
			}

			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Agents target = (Agents) object;
					// A single-valued field, so each setValue replaces the previous config.
					target.setInstrumentationConfig((com.lanretro.javaperf.ui.extensions.schema.published.InstrumentationConfig) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				return new com.lanretro.javaperf.ui.extensions.schema.published.InstrumentationConfig();
			}
		};
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.InstrumentationConfig");
		desc.setHandler(handler);
		desc.setRequired(true);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Required with minimum one: a missing instrumentation-config fails validation and
		// marshalling.
		fieldValidator.setMinOccurs(1);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode.
	 * 
	 * @return the access mode specified for this class.
	 */
	@Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		// Null leaves the access mode to Castor's default.
		return null;
	}

	/**
	 * Method getIdentity.
	 * 
	 * @return the identity field, null if this class has no identity.
	 */
	@Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		return _identity;
	}

	/**
	 * Method getJavaClass.
	 * 
	 * @return the Java class represented by this descriptor.
	 */
	@Override
	public java.lang.Class getJavaClass() {
		return com.lanretro.javaperf.ui.extensions.schema.published.Agents.class;
	}

	/**
	 * Method getNameSpacePrefix.
	 * 
	 * @return the namespace prefix to use when marshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpacePrefix() {
		return _nsPrefix;
	}

	/**
	 * Method getNameSpaceURI.
	 * 
	 * @return the namespace URI used when marshaling and unmarshaling as XML.
	 */
	@Override
	public java.lang.String getNameSpaceURI() {
		return _nsURI;
	}

	/**
	 * Method getValidator.
	 * 
	 * @return a specific validator for the class described by this
	 *         ClassDescriptor.
	 */
	@Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own validator, applying the field validators registered in
		// the constructor.
		return this;
	}

	/**
	 * Method getXMLName.
	 * 
	 * @return the XML Name for the Class being described.
	 */
	@Override
	public java.lang.String getXMLName() {
		return _xmlName;
	}

	/**
	 * Method isElementDefinition.
	 * 
	 * @return true if XML schema definition of this Class is that of a global
	 *         element or element with anonymous type definition.
	 */
	@Override
	public boolean isElementDefinition() {
		return _elementDefinition;
	}

}
