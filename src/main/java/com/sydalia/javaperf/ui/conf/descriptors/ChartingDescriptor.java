package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.Charting;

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
import org.exolab.castor.xml.validators.LongValidator;

/**
 * Castor XML descriptor that maps Charting to an element whose single optional attribute is
 * topItems.
 */
public class ChartingDescriptor extends XMLClassDescriptorImpl {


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

    public ChartingDescriptor() {
        super();
        // Element name that must match the name RecentData's descriptor uses for its Charting
        // child.
        _xmlName = "Charting";
        _elementDefinition = true;

        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _topItems
        desc = new XMLFieldDescriptorImpl(long.class, "_topItems", "topItems", NodeType.Attribute);
        handler = new XMLFieldHandler() {

        
            public Object getValue( Object object ) throws IllegalStateException
            {
                Charting target = (Charting) object;
                // Returning null when unset keeps topItems from being written as 0.
                if (!target.hasTopItems()) { return null; }
                return new Long(target.getTopItems());
           }

        
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    Charting target = (Charting) object;
                    if (value == null) {
                        // Null clears the has-flag, so the attribute is absent on the next
                        // marshal.
                        target.deleteTopItems();
                        return;
                    }
                    // The field is a long, so the value must arrive boxed as Long; an Integer here
                    // would fail the cast and be rethrown below.
                    target.setTopItems( ((Long) value).longValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
           }

        
            public Object newInstance( Object parent ) {
                return null;
            }

        };
        // The schema type is integer while the Java field is long, so values beyond the long range
        // cannot be held.
        desc.setSchemaType("integer");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _topItems
        fieldValidator = new FieldValidator();
        // No bounds are set, so the validator checks only that the value is a long.
        LongValidator typeValidator = new LongValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.ui.conf.descriptors.ChartingDescriptor()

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
        return com.sydalia.javaperf.ui.conf.Charting.class;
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
