/*
 * Tells Castor how UpgradeHistory maps to XML: a root element named "upgrade-history" in the
 * schema's namespace, holding a sequence of zero or more "modification" elements. The constructor
 * registers one multivalued field descriptor, and its handler connects Castor to the
 * UpgradeHistory list methods. The getters report the fixed class, names and namespace.
 */
package com.sydalia.javaperf.upgrade.xml.history.descriptors;

import com.sydalia.javaperf.upgrade.xml.history.Modification;
import com.sydalia.javaperf.upgrade.xml.history.UpgradeHistory;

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

public class UpgradeHistoryDescriptor extends XMLClassDescriptorImpl
{

    /**
     * This field is never assigned, so getNameSpacePrefix returns null.
     */
    private String _nsPrefix;
    private String _nsURI = "http://www.sydalia.com/javaperf/UpgradeHistory.xsd";
    private String _xmlName = "upgrade-history";
    private boolean _elementDefinition = true;
    /**
     * This field is never assigned, so getIdentity returns null and the class has no identity
     * field.
     */
    private XMLFieldDescriptor _identity;
    
    public UpgradeHistoryDescriptor()
    {
        super();
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc           = null;
        FieldHandler           handler        = null;
        FieldValidator         fieldValidator = null;

      // -- initialize element descriptors

        // -- _modificationList
        desc = new XMLFieldDescriptorImpl(Modification.class, "_modificationList", "modification", NodeType.Element);
        // Castor reads the field through getValue, which returns an array copy. When
        // unmarshalling, Castor calls setValue once per modification element, so each call appends
        // one record in document order. resetValue empties the list, and newInstance supplies the
        // blank Modification that Castor fills before passing it to setValue. Any failure is
        // rethrown as IllegalStateException carrying only the original exception's text.
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object )
                throws IllegalStateException
            {
                UpgradeHistory target = (UpgradeHistory) object;
                return target.getModification();
            }
            public void setValue( Object object, Object value)
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    UpgradeHistory target = (UpgradeHistory) object;
                    target.addModification( (Modification) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public void resetValue(Object object) 
                throws IllegalStateException, IllegalArgumentException 
            {
                try {
                    UpgradeHistory target = (UpgradeHistory) object;
                    target.removeAllModification();
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance(Object parent) {
                return new Modification();
            }
        } );
        desc.setSchemaType("com.sydalia.javaperf.upgrade.xml.history.Modification");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.sydalia.com/javaperf/UpgradeHistory.xsd");
        // Marks the field as a collection, matching a handler that takes one Modification per
        // setValue call and returns all of them from getValue.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        // A minimum of zero lets a history with no modification elements pass validation; no
        // maximum is set.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.upgrade.xml.history.descriptors.UpgradeHistoryDescriptor()
    
    public AccessMode getAccessMode()
    {
        // Returning null leaves the access mode unspecified.
        return null;
    }//-- org.exolab.castor.mapping.AccessMode getAccessMode() 
    public FieldDescriptor getIdentity()
    {
        return _identity;
    }//-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 
    public Class getJavaClass()
    {
        return UpgradeHistory.class;
    }//-- java.lang.Class getJavaClass() 
    public String getNameSpacePrefix()
    {
        return _nsPrefix;
    }//-- java.lang.String getNameSpacePrefix() 
    public String getNameSpaceURI()
    {
        return _nsURI;
    }//-- java.lang.String getNameSpaceURI() 
    public TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, so validating an UpgradeHistory applies
        // this descriptor's field rules, including the minOccurs above.
        return this;
    }//-- org.exolab.castor.xml.TypeValidator getValidator() 
    public String getXMLName()
    {
        return _xmlName;
    }//-- java.lang.String getXMLName() 
    public boolean isElementDefinition()
    {
        return _elementDefinition;
    }//-- boolean isElementDefinition() 
}
