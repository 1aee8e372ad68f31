/*
 * Describes to the Castor XML binder how an I3loggerMappingConfig object maps to the
 * i3logger-mapping-config element, whose only content is a repeatable, optional level-map child
 * bound to LevelMap. The constructor builds that one field descriptor together with an anonymous
 * handler. Castor calls the handler to create each LevelMap (newInstance), attach it to the parent
 * (setValue), read the list back when writing (getValue) and clear it (resetValue). The getters
 * report the element name, namespace and target class held in the fields.
 */
package com.sydalia.javaperf.trace.plugin.xml.descriptors;

import com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig;
import com.sydalia.javaperf.trace.plugin.xml.LevelMap;

public class I3loggerMappingConfigDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI = "http://www.vendor.example/javaperf/Trace.xsd";

    private java.lang.String _xmlName = "i3logger-mapping-config";

    private boolean _elementDefinition;

    /**
     * Not assigned anywhere in this class, so getIdentity returns null and the element has no
     * identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public I3loggerMappingConfigDescriptor() {
        super();
        _elementDefinition = true;
        // With a sequence compositor, child elements are expected in the order they are passed to
        // addSequenceElement; only level-map is added here.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(LevelMap.class, "_levelMapList", "level-map", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final I3loggerMappingConfig target = (I3loggerMappingConfig) object;
                return target.getLevelMap();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final I3loggerMappingConfig target = (I3loggerMappingConfig) object;
                    target.addLevelMap((LevelMap) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    final I3loggerMappingConfig target = (I3loggerMappingConfig) object;
                    target.removeAllLevelMap();
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                // Castor fills this fresh LevelMap from the nested element's content before
                // handing it to setValue.
                return new LevelMap();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.LevelMap");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        // Multivalued makes the binder pass each occurrence to setValue separately instead of
        // expecting a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // A minimum of zero makes level-map optional; no maximum is set here.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    @Override
	public java.lang.Class getJavaClass() {
        return com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig.class;
    }

    @Override
	public java.lang.String getNameSpacePrefix() {
        return _nsPrefix;
    }

    @Override
	public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor object itself acts as the type validator for its class.
        return this;
    }

    @Override
	public java.lang.String getXMLName() {
        return _xmlName;
    }

    @Override
	public boolean isElementDefinition() {
        return _elementDefinition;
    }
}
