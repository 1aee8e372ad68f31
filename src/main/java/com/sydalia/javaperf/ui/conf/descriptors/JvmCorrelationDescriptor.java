package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.Appsvr;
import com.sydalia.javaperf.ui.conf.JvmCorrelation;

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
 * Castor XML descriptor that maps JvmCorrelation to a jvmCorrelation element holding zero or more
 * appsvr children.
 */
public class JvmCorrelationDescriptor extends XMLClassDescriptorImpl {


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

    public JvmCorrelationDescriptor() {
        super();
        // Begins lowercase, unlike the other element names here, and must match the incoming XML
        // exactly.
        _xmlName = "jvmCorrelation";
        _elementDefinition = true;

        
        //-- set grouping compositor
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _appsvrList
        desc = new XMLFieldDescriptorImpl(Appsvr.class, "_appsvrList", "appsvr", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                JvmCorrelation target = (JvmCorrelation) object;
                // Returns the whole collection for marshaling, since the field is multivalued.
                return target.getAppsvr();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    JvmCorrelation target = (JvmCorrelation) object;
                    // Each call appends one appsvr element rather than replacing the list, so
                    // unmarshaling an element adds to what is already held.
                    target.addAppsvr( (Appsvr) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    JvmCorrelation target = (JvmCorrelation) object;
                    // Empties the list; the framework calls this when the field is reset, because
                    // setValue alone can only add.
                    target.removeAllAppsvr();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // A new Appsvr is created for each appsvr element before it is filled and handed
                // to setValue.
                return new Appsvr();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.ui.conf.Appsvr");
        desc.setHandler(handler);
        // Multivalued makes the framework call setValue once for each occurrence.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        
        //-- validation code for: _appsvrList
        fieldValidator = new FieldValidator();
        // A minimum of zero occurrences lets jvmCorrelation be empty.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.ui.conf.descriptors.JvmCorrelationDescriptor()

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
        return com.sydalia.javaperf.ui.conf.JvmCorrelation.class;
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
