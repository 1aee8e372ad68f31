package com.lanretro.javaperf.ui.extensions.schema.published.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint;

/**
 * Class FocalPointDescriptor.
 * 
 */
@SuppressWarnings({ "serial", "unchecked" })
public class FocalPointDescriptor extends
		org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String _nsURI;

	private java.lang.String _xmlName;

	private java.lang.String _nsPrefix;

	private boolean _elementDefinition;

	private org.exolab.castor.xml.XMLFieldDescriptor _identity;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FocalPointDescriptor() {
		super();
		// Must match the element name that DeployDescriptor uses for its focal-point field.
		_xmlName = "focal-point";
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
				final FocalPoint target = (FocalPoint) object;
				return target.getCopy();
			}

			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final FocalPoint target = (FocalPoint) object;
					// Appends each parsed copy element; resetValue below clears them first when
					// Castor resets the field.
					target.addCopy((com.lanretro.javaperf.ui.extensions.schema.published.Copy) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public void resetValue(final Object object)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final FocalPoint target = (FocalPoint) object;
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
		desc.setRequired(true);
		desc.setMultivalued(true);
		addFieldDescriptor(desc);
		addSequenceElement(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Unlike the agents descriptor, a focal-point needs at least one copy element, so an empty
		// list fails validation.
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
		return com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint.class;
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
