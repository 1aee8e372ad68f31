package com.lanretro.javaperf.ui.extensions.schema.published.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.published.Deploy;

/**
 * Class DeployDescriptor.
 * 
 */
@SuppressWarnings({ "serial", "unchecked" })
public class DeployDescriptor extends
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

	public DeployDescriptor() {
		super();
		_xmlName = "deploy";
		_elementDefinition = true;

		// -- set grouping compositor
		setCompositorAsSequence();
		// These locals are reused for every field; each block assigns fresh objects before
		// registering them.
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// -- initialize element descriptors

		// -- _focalPoint
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint.class,
				"_focalPoint", "focal-point",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object)
					throws IllegalStateException {
				final Deploy target = (Deploy) object;
				return target.getFocalPoint();
			}

			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Deploy target = (Deploy) object;
					target.setFocalPoint((com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				return new com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint();
			}
		};
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.FocalPoint");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// No minimum occurrence is set, so focal-point may be absent without failing validation.
		desc.setValidator(fieldValidator);
		// -- _agents
		desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				com.lanretro.javaperf.ui.extensions.schema.published.Agents.class,
				"_agents", "agents", org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			@Override
			public Object getValue(final Object object)
					throws IllegalStateException {
				final Deploy target = (Deploy) object;
				return target.getAgents();
			}

			@Override
			public void setValue(final Object object, final Object value)
					throws IllegalStateException, IllegalArgumentException {
				try {
					final Deploy target = (Deploy) object;
					// Single-valued: a second agents element would overwrite the first.
					target.setAgents((com.lanretro.javaperf.ui.extensions.schema.published.Agents) value);
				} catch (final Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			@Override
			public Object newInstance(final Object parent) {
				return new com.lanretro.javaperf.ui.extensions.schema.published.Agents();
			}
		};
		desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Agents");
		desc.setHandler(handler);
		desc.setMultivalued(false);
		addFieldDescriptor(desc);
		addSequenceElement(desc);
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Like focal-point, agents is optional here; both are ordered by the sequence compositor.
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
		return com.lanretro.javaperf.ui.extensions.schema.published.Deploy.class;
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
