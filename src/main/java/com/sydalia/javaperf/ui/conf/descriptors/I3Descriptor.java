package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.I3;
import com.sydalia.javaperf.ui.conf.StartPoint;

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

/**
 * Castor XML descriptor for I3, holding exactly one required StartPoint child element.
 */
public class I3Descriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _elementDefinition;

    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    
    //----------------/
    //- Constructors -/
    //----------------/

    public I3Descriptor() {
        super();
        // Element name used both to marshal and to match incoming XML.
        _xmlName = "I3";
        _elementDefinition = true;

        
        //-- set grouping compositor
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _startPoint
        desc = new XMLFieldDescriptorImpl(StartPoint.class, "_startPoint", "StartPoint", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                I3 target = (I3) object;
                // May return null when no StartPoint is set; the required flag and min occurrence
                // below are what reject that case.
                return target.getStartPoint();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    I3 target = (I3) object;
                    // A null value is passed through and clears the child; only a value of the
                    // wrong type reaches the catch.
                    target.setStartPoint( (StartPoint) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Supplies the empty StartPoint that the unmarshaller fills in before handing it
                // to setValue.
                return new StartPoint();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.ui.conf.StartPoint");
        desc.setHandler(handler);
        // Required together with a minimum of one occurrence means validation fails whenever
        // StartPoint is missing.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Adding it to the sequence as well as the field list makes its position in the compositor
        // binding.
        addSequenceElement(desc);
        
        //-- validation code for: _startPoint
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.ui.conf.descriptors.I3Descriptor()

    /**
     * Identity field of this class; never set here.
    **/
    private XMLFieldDescriptor _identity;

    
    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * 
     * 
     * @return the access mode specified for this class.
     */
    public AccessMode getAccessMode(
    ) {
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getIdentity
     * 
     * 
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        return _identity;
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * 
     * 
     * @return the Java Class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        return com.sydalia.javaperf.ui.conf.I3.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * 
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * 
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * 
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition
     * 
     * 
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     *  element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    } //-- boolean isElementDefinition() 

}
