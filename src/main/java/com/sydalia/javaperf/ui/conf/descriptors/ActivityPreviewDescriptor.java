/*
 * Describes to Castor XML how an ActivityPreview object maps to an ActivityPreview element that
 * carries four attributes. Three of them, enabled, showLegend and showSmartuneFlagsInChart, are
 * booleans, and showSmartuneFlagsForSimilarResultsPeriod is an int. The constructor builds one
 * field descriptor per attribute, each with an anonymous handler and a validator for the value
 * type. The handlers read and write the ActivityPreview through its has, get, set and delete
 * methods. When marshalling, the framework calls getValue on each handler; when unmarshalling, it
 * converts the attribute text and passes the result to setValue. The remaining methods report
 * fixed class-level facts: the Java class, the XML name and the namespace fields, which are never
 * assigned.
 */
package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.ActivityPreview;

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
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntValidator;

/**
 * Field descriptors registered with addFieldDescriptor are held by the superclass; this subclass
 * only adds the class-level values its getters return.
 */
public class ActivityPreviewDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _elementDefinition;

    /**
     * Never assigned in this class, so it stays null and getNameSpacePrefix returns null.
     */
    private java.lang.String _nsPrefix;

    /**
     * Never assigned in this class, so getNameSpaceURI returns null.
     */
    private java.lang.String _nsURI;

    /**
     * Element name this descriptor is matched against; set once in the constructor.
     */
    private java.lang.String _xmlName;

    
    //----------------/
    //- Constructors -/
    //----------------/

    public ActivityPreviewDescriptor() {
        super();
        // XML names are case-sensitive, so this must match the tag spelling ActivityPreview
        // exactly.
        _xmlName = "ActivityPreview";
        _elementDefinition = true;

        // These three locals are reused for every attribute; each block reassigns all of them
        // before configuring them, so no block depends on the values left by the previous one.
        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        //-- _enabled
        desc = new XMLFieldDescriptorImpl(boolean.class, "_enabled", "enabled", NodeType.Attribute);
        // Handler for enabled; the has and delete pair lets the object tell an unset flag apart
        // from an explicit false.
        handler = new XMLFieldHandler() {

        
            public Object getValue( Object object ) throws IllegalStateException
            {
                ActivityPreview target = (ActivityPreview) object;
                // An unset flag yields null rather than false, so the attribute is treated as
                // absent instead of being reported with the field's default.
                if (!target.hasEnabled()) { return null; }
                // Maps the primitive onto the shared Boolean constants instead of allocating a new
                // wrapper on each call.
                return (target.getEnabled())?Boolean.TRUE:Boolean.FALSE;
           }

        
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ActivityPreview target = (ActivityPreview) object;
                    // A null value clears the flag through deleteEnabled, which puts the object
                    // back in the unset state that getValue reports as null.
                    if (value == null) {
                        target.deleteEnabled();
                        return;
                    }
                    // The cast expects the framework to have already converted the attribute text
                    // to a Boolean; any other type throws ClassCastException, which is caught
                    // below.
                    target.setEnabled( ((Boolean) value).booleanValue());
                } catch (Exception ex) {
                    // Any failure, such as a wrong cast, is rethrown as IllegalStateException
                    // whose message is only the original exception's toString text.
                    throw new IllegalStateException(ex.toString());
                }
           }

        
            // Returns null because a primitive attribute has no child object to create; the value
            // comes straight from the attribute text.
            public Object newInstance( Object parent ) {
                return null;
            }

        };
        // The boolean schema type matches the BooleanValidator attached below.
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        // Single-valued, so the element can carry at most one enabled attribute.
        desc.setMultivalued(false);
        // desc is registered before its validator is attached; the validator set afterwards still
        // applies because it is the same descriptor object.
        addFieldDescriptor(desc);
        
        //-- validation code for: _enabled
        fieldValidator = new FieldValidator();
        // The BooleanValidator checks the value type, and the wrapping FieldValidator sets no
        // occurrence rule, so the attribute is optional.
        BooleanValidator typeValidator = new BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _showLegend
        desc = new XMLFieldDescriptorImpl(boolean.class, "_showLegend", "showLegend", NodeType.Attribute);
        // Same pattern as enabled, applied to showLegend.
        handler = new XMLFieldHandler() {

        
            public Object getValue( Object object ) throws IllegalStateException
            {
                ActivityPreview target = (ActivityPreview) object;
                if (!target.hasShowLegend()) { return null; }
                return (target.getShowLegend())?Boolean.TRUE:Boolean.FALSE;
           }

        
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ActivityPreview target = (ActivityPreview) object;
                    // As with enabled, null clears the flag rather than setting it to false.
                    if (value == null) {
                        target.deleteShowLegend();
                        return;
                    }
                    target.setShowLegend( ((Boolean) value).booleanValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
           }

        
            public Object newInstance( Object parent ) {
                return null;
            }

        };
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _showLegend
        fieldValidator = new FieldValidator();
        BooleanValidator showLegendValidator = new BooleanValidator();
        fieldValidator.setValidator(showLegendValidator);
        desc.setValidator(fieldValidator);
        //-- _showSmartuneFlagsInChart
        desc = new XMLFieldDescriptorImpl(boolean.class, "_showSmartuneFlagsInChart", "showSmartuneFlagsInChart", NodeType.Attribute);
        // Same pattern as enabled, applied to showSmartuneFlagsInChart.
        handler = new XMLFieldHandler() {

        
            public Object getValue( Object object ) throws IllegalStateException
            {
                ActivityPreview target = (ActivityPreview) object;
                if (!target.hasShowSmartuneFlagsInChart()) { return null; }
                return (target.getShowSmartuneFlagsInChart())?Boolean.TRUE:Boolean.FALSE;
           }

        
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ActivityPreview target = (ActivityPreview) object;
                    // A null value clears the flag through deleteShowSmartuneFlagsInChart.
                    if (value == null) {
                        target.deleteShowSmartuneFlagsInChart();
                        return;
                    }
                    target.setShowSmartuneFlagsInChart( ((Boolean) value).booleanValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
           }

        
            public Object newInstance( Object parent ) {
                return null;
            }

        };
        desc.setSchemaType("boolean");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _showSmartuneFlagsInChart
        fieldValidator = new FieldValidator();
        BooleanValidator showSmartuneFlagsInChartValidator = new BooleanValidator();
        fieldValidator.setValidator(showSmartuneFlagsInChartValidator);
        desc.setValidator(fieldValidator);
        //-- _showSmartuneFlagsForSimilarResultsPeriod
        desc = new XMLFieldDescriptorImpl(int.class, "_showSmartuneFlagsForSimilarResultsPeriod", "showSmartuneFlagsForSimilarResultsPeriod", NodeType.Attribute);
        // Handler for the int attribute; it follows the boolean pattern but boxes the value into
        // an Integer.
        handler = new XMLFieldHandler() {

        
            public Object getValue( Object object ) throws IllegalStateException
            {
                ActivityPreview target = (ActivityPreview) object;
                if (!target.hasShowSmartuneFlagsForSimilarResultsPeriod()) { return null; }
                // Boxes the int, so a stored 7 comes back as Integer 7 for the marshaller to write
                // as the attribute text 7.
                return new Integer(target.getShowSmartuneFlagsForSimilarResultsPeriod());
           }

        
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ActivityPreview target = (ActivityPreview) object;
                    if (value == null) {
                        target.deleteShowSmartuneFlagsForSimilarResultsPeriod();
                        return;
                    }
                    // Expects an Integer produced by the int conversion; any other type fails the
                    // cast and surfaces as IllegalStateException.
                    target.setShowSmartuneFlagsForSimilarResultsPeriod( ((Integer) value).intValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
           }

        
            public Object newInstance( Object parent ) {
                return null;
            }

        };
        // The int schema type makes the framework parse the attribute text as a 32-bit int before
        // it calls setValue.
        desc.setSchemaType("int");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _showSmartuneFlagsForSimilarResultsPeriod
        fieldValidator = new FieldValidator();
        IntValidator periodValidator = new IntValidator();
        fieldValidator.setValidator(periodValidator);
        // With the bounds at Integer.MIN_VALUE and Integer.MAX_VALUE, the range check accepts
        // every int: -5, 0 and 30 all pass.
        periodValidator.setMinInclusive(Integer.MIN_VALUE);
        periodValidator.setMaxInclusive(Integer.MAX_VALUE);
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.ui.conf.descriptors.ActivityPreviewDescriptor()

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
        // Returns null, so no access mode is specified for this class.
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
        // Binds this descriptor to ActivityPreview, the same class that every handler above casts
        // its target to.
        return com.sydalia.javaperf.ui.conf.ActivityPreview.class;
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
        // The descriptor itself serves as the type validator, so class-level validation uses the
        // field validators registered in the constructor.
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
