package com.sydalia.javaperf.ui.services.render.conf.descriptors;

import com.sydalia.javaperf.ui.services.render.conf.MetricRenderDefinition;

/**
 * Class MetricRenderDefinitionDescriptor.
 */
public class MetricRenderDefinitionDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI = "http://www.veritas.com/indepth/j2ee/ui_renderers";

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName = "metric-render-definition";

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MetricRenderDefinitionDescriptor() {
        // Castor descriptor for the MetricRenderDefinition element: one optional, repeatable
        // "renderer" child list in the ui_renderers namespace.
        super();
        // True marks this as an element definition, so isElementDefinition reports it as a global
        // element or anonymous type.
        _elementDefinition = true;

        //-- set grouping compositor
        setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl             desc           =  null;
		org.exolab.castor.mapping.FieldHandler                        handler        =  null;
		org.exolab.castor.xml.FieldValidator                          fieldValidator =  null;


          //----------------------------------/
         //- Initialize element descriptors -/
        //----------------------------------/

          //-- _rendererList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                com.sydalia.javaperf.ui.services.render.conf.Renderer.class,
                         "_rendererList",
                         "renderer",
                         org.exolab.castor.xml.NodeType.Element);
            // Adapter Castor calls to read and write the renderer list; each set call appends one
            // Renderer instead of replacing the list.
            handler = new org.exolab.castor.xml.XMLFieldHandler() {
                public java.lang.Object getValue( java.lang.Object object )
                    throws IllegalStateException
                {
                    MetricRenderDefinition target = (MetricRenderDefinition) object;
                    return target.getRenderer();
                }
                public void setValue( java.lang.Object object, java.lang.Object value)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        MetricRenderDefinition target = (MetricRenderDefinition) object;
                        // Unmarshalling calls this once per renderer element, so document order is
                        // kept by appending.
                        target.addRenderer( (com.sydalia.javaperf.ui.services.render.conf.Renderer)value);
                    }
                    catch (Exception ex) {
                        // Any failure, including a ClassCastException from a wrong value type,
                        // comes back as IllegalStateException carrying only the message text.
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public void resetValue(Object object)
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        MetricRenderDefinition target = (MetricRenderDefinition) object;
                        // Reset clears the whole list, not a single entry.
                        target.removeAllRenderer();
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                // Castor asks for a fresh Renderer before filling in each child element.
                public java.lang.Object newInstance(java.lang.Object parent) {
                    return new com.sydalia.javaperf.ui.services.render.conf.Renderer();
                }
            };
            desc.setSchemaType("com.sydalia.javaperf.ui.services.render.conf.Renderer");
            desc.setHandler(handler);
            desc.setNameSpaceURI("http://www.veritas.com/indepth/j2ee/ui_renderers");
            // Multivalued, so Castor accepts and writes any number of renderer elements.
            desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _rendererList
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Zero occurrences are valid, so a definition with no renderers still validates; no
        // maximum is set.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is specified for this class.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return com.sydalia.javaperf.ui.services.render.conf.MetricRenderDefinition.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    }

}
