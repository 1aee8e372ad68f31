/*
 * Tells the Castor XML framework how a Resources object maps to a resources element with four
 * child elements: deployer, portlets, factories and renderers, read and written in that order. The
 * constructor builds one field descriptor per child. Each descriptor gets an anonymous handler
 * that reads the child through the matching getter and stores it through the matching setter. Its
 * newInstance creates a fresh child object during unmarshalling. The remaining methods report
 * fixed metadata: the element name, the mapped class, and the descriptor itself as validator.
 */
package com.lanretro.javaperf.ui.extensions.schema.published.descriptors;

import com.lanretro.javaperf.ui.extensions.schema.published.Deployer;
import com.lanretro.javaperf.ui.extensions.schema.published.Factories;
import com.lanretro.javaperf.ui.extensions.schema.published.Portlets;
import com.lanretro.javaperf.ui.extensions.schema.published.Renderers;
import com.lanretro.javaperf.ui.extensions.schema.published.Resources;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ResourcesDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so both namespace getters return null.
     */
    private java.lang.String _nsPrefix;
    private java.lang.String _nsURI;
    /**
     * Element name returned by getXMLName.
     */
    private java.lang.String _xmlName = "resources";
    private boolean _elementDefinition;
    /**
     * Never set, so getIdentity returns null.
     */
    private XMLFieldDescriptor _identity;

    public ResourcesDescriptor() {
        super();
        _elementDefinition = true;

        // Children must appear in the order of the addSequenceElement calls below (deployer,
        // portlets, factories, renderers); moving a block changes the expected element order.
        setCompositorAsSequence();
        // Declared once and reused: each child block overwrites desc, handler and fieldValidator,
        // so every descriptor must be fully configured before the next block reassigns these
        // variables.
        XMLFieldDescriptorImpl desc           = null;
        FieldHandler           handler        = null;
        FieldValidator         fieldValidator = null;
        //-- initialize element and attribute descriptors

        //-- _deployer
        desc = new XMLFieldDescriptorImpl
            (Deployer.class, "_deployer", "deployer", NodeType.Element);
        // The field is single-valued, so setValue replaces the Deployer through setDeployer
        // instead of adding to a list. No resetValue is overridden here, unlike the repeated
        // renderer field in RenderersDescriptor.
        handler = new XMLFieldHandler() {
                public Object getValue(Object object) 
                    throws IllegalStateException
                {
                    Resources target = (Resources) object;
                    return target.getDeployer();
                }
                public void setValue(Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Resources target = (Resources) object;
                        // A cast failure or an exception from setDeployer is rethrown as
                        // IllegalStateException holding only the original exception's text; the
                        // other three handlers wrap failures the same way.
                        target.setDeployer( (Deployer) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return new Deployer();
                }
            };
        // Unlike the renderer field in RenderersDescriptor, none of these four fields calls
        // setRequired, and their validators get no minimum occurrence here, so any limits come
        // from FieldValidator's defaults.
        desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Deployer");
        desc.setHandler(handler);
        // Marks deployer as a single value per resources element rather than a collection.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _portlets
        desc = new XMLFieldDescriptorImpl
            (Portlets.class, "_portlets", "portlets", NodeType.Element);
        // Same pattern as the deployer block, bound to getPortlets and setPortlets.
        handler = new XMLFieldHandler() {
                public Object getValue(Object object) 
                    throws IllegalStateException
                {
                    Resources target = (Resources) object;
                    return target.getPortlets();
                }
                public void setValue(Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Resources target = (Resources) object;
                        target.setPortlets( (Portlets) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return new Portlets();
                }
            };
        desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Portlets");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _factories
        desc = new XMLFieldDescriptorImpl
            (Factories.class, "_factories", "factories", NodeType.Element);
        // Same pattern again, bound to getFactories and setFactories.
        handler = new XMLFieldHandler() {
                public Object getValue(Object object) 
                    throws IllegalStateException
                {
                    Resources target = (Resources) object;
                    return target.getFactories();
                }
                public void setValue(Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Resources target = (Resources) object;
                        target.setFactories( (Factories) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    return new Factories();
                }
            };
        desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Factories");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _renderers
        desc = new XMLFieldDescriptorImpl
            (Renderers.class, "_renderers", "renderers", NodeType.Element);
        // The renderers child is a Renderers object whose own renderer list RenderersDescriptor
        // describes; this handler only swaps the whole Renderers object in or out.
        handler = new XMLFieldHandler() {
                public Object getValue(Object object) 
                    throws IllegalStateException
                {
                    Resources target = (Resources) object;
                    return target.getRenderers();
                }
                public void setValue(Object object, Object value) 
                    throws IllegalStateException, IllegalArgumentException
                {
                    try {
                        Resources target = (Resources) object;
                        target.setRenderers( (Renderers) value);
                    }
                    catch (Exception ex) {
                        throw new IllegalStateException(ex.toString());
                    }
                }
                public Object newInstance(Object parent) {
                    // Returns an empty Renderers, which is filled from the nested renderer
                    // elements before it reaches setValue.
                    return new Renderers();
                }
            };
        desc.setSchemaType("com.lanretro.javaperf.ui.extensions.schema.published.Renderers");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Added last, so renderers is the final element in the sequence.
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    } //-- ResourcesDescriptor()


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
        return com.lanretro.javaperf.ui.extensions.schema.published.Resources.class;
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
        // Validation runs through this descriptor, which checks each child against the field
        // validators attached in the constructor.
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
