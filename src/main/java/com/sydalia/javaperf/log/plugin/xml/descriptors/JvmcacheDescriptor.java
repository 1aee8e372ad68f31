/*
 * Tells Castor XML how a Jvmcache object maps to a jvmcache element that holds a sequence of zero
 * or more jvminfo child elements, each bound to a Jvminfo object. The constructor builds one field
 * descriptor. Its anonymous handler reads the list through getJvminfo, appends one item per
 * unmarshalled element through addJvminfo, clears the list through removeAllJvminfo and creates
 * blank Jvminfo instances. The getters then report the bound Java class, the element name and an
 * unset namespace to the framework.
 */
package com.sydalia.javaperf.log.plugin.xml.descriptors;

public class JvmcacheDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    private java.lang.String _nsPrefix;
    private java.lang.String _nsURI;
    private java.lang.String _xmlName;
    private boolean _elementDefinition;
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;
    public JvmcacheDescriptor() {
        super();
        _xmlName = "jvmcache";
        _elementDefinition = true;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        setCompositorAsSequence();
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                com.sydalia.javaperf.log.plugin.xml.Jvminfo.class,
                "_jvminfoList", "jvminfo", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(Object object)
                    throws IllegalStateException {
                com.sydalia.javaperf.log.plugin.xml.Jvmcache target = (com.sydalia.javaperf.log.plugin.xml.Jvmcache) object;
                return target.getJvminfo();
            }

            // Because the field is multivalued, each call adds a single Jvminfo instead of
            // replacing the list. Any failure, including a cast to the wrong type, is rethrown as
            // IllegalStateException carrying only the original exception's text.
            public void setValue(Object object, Object value)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    com.sydalia.javaperf.log.plugin.xml.Jvmcache target = (com.sydalia.javaperf.log.plugin.xml.Jvmcache) object;
                    target.addJvminfo((com.sydalia.javaperf.log.plugin.xml.Jvminfo) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Empties the target's whole jvminfo list, turning failures into IllegalStateException
            // as setValue does.
            public void resetValue(Object object)
                    throws IllegalStateException, IllegalArgumentException {
                try {
                    com.sydalia.javaperf.log.plugin.xml.Jvmcache target = (com.sydalia.javaperf.log.plugin.xml.Jvmcache) object;
                    target.removeAllJvminfo();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Supplies the empty Jvminfo that is filled from each jvminfo element; the parent
            // argument is not used.
            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.log.plugin.xml.Jvminfo();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.log.plugin.xml.Jvminfo");
        desc.setHandler(handler);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        // Only a minimum of zero is set, so a jvmcache with no jvminfo children passes and no
        // upper bound is set here.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public java.lang.Class getJavaClass() {
        return com.sydalia.javaperf.log.plugin.xml.Jvmcache.class;
    }

    /**
     * _nsPrefix and _nsURI are never assigned, so both namespace getters return null.
     */
    public java.lang.String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    /**
     * The descriptor itself serves as the type validator.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }

}
