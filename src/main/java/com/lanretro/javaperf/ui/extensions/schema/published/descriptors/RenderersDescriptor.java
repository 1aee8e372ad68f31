/*
 * Tells the Castor XML framework how a Renderers object maps to a renderers element. The
 * constructor builds a single field descriptor whose anonymous handler moves Renderer objects into
 * and out of the Renderers instance. While unmarshalling, Castor calls newInstance to create each
 * Renderer and then setValue to append it. While marshalling, it reads the collection back through
 * getValue.
 */
package com.lanretro.javaperf.ui.extensions.schema.published.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.published.Renderer;
import com.lanretro.javaperf.ui.extensions.schema.published.Renderers;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class RenderersDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so the namespace prefix and URI getters below return null.
     */
    private java.lang.String _nsPrefix;
    private java.lang.String _nsURI;
    /**
     * Element name returned by getXMLName; it matches the name ResourcesDescriptor uses for its
     * renderers child.
     */
    private java.lang.String _xmlName = "renderers";
    private boolean _elementDefinition;
    /**
     * Left unassigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor _identity;

    public RenderersDescriptor() {
        super();
        _elementDefinition = true;

        // Child elements are expected in the order they are added with addSequenceElement, and
        // here the renderer elements are the only entry.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc           = null;
        FieldHandler           handler        = null;
        FieldValidator         fieldValidator = null;
        //-- initialize element and attribute descriptors

        //-- _rendererList
        desc = new XMLFieldDescriptorImpl
            (Renderer.class, "_rendererList", "renderer", NodeType.Element);
        // Bridges Castor's untyped Object calls to the typed Renderers accessors; in setValue and
        // resetValue any failure, including a bad cast, is rethrown as IllegalStateException
        // carrying only the original exception's text.
        handler = new XMLFieldHandler() {
                public Object getValue(Object object) 
                    throws IllegalStateException
                {
                    Renderers target = (Renderers) object;
                    return target.getRenderer();
                }
                public void setValue(Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Renderers target = (Renderers) object;
                        // Called once per renderer element read, so values accumulate through
                        // addRenderer rather than replacing the list: three renderer elements give
                        // three add calls.
                        target.addRenderer( (Renderer) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public void resetValue(Object object) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Renderers target = (Renderers) object;
                        // Reset delegates to removeAllRenderer, the counterpart of the per-item
                        // addRenderer calls in setValue.
                        target.removeAllRenderer();
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    // The parent is ignored; every renderer element gets a fresh Renderer, which
                    // is then populated and passed to setValue.
                    return new Renderer();
                }
            };
        desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Renderer");
        desc.setHandler(handler);
        // Required, multivalued and a minimum occurrence of 1 together make validation reject a
        // renderers element with no renderer child.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- RenderersDescriptor()


    public AccessMode getAccessMode()
    {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return _identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    public Class getJavaClass()
    {
        return com.lanretro.javaperf.ui.extensions.schema.published.Renderers.class;
    } //-- java.lang.Class getJavaClass() 

    public java.lang.String getNameSpacePrefix()
    {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    public java.lang.String getNameSpaceURI()
    {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    public TypeValidator getValidator()
    {
        // The descriptor itself acts as the type validator, using the field validator attached in
        // the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    public java.lang.String getXMLName()
    {
        return _xmlName;
    } //-- java.lang.String getXMLName() 

    public boolean isElementDefinition()
    {
        return _elementDefinition;
    } //-- boolean isElementDefinition() 

}
