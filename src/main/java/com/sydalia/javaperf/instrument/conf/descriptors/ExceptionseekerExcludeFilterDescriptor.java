/*
 * Describes to the Castor XML framework how ExceptionseekerExcludeFilter maps to an element named
 * exceptionseeker-exclude-filter with no namespace. It adds no fields. The constructor runs the
 * ExceptionseekerRuleDescriptor constructor and then links a new ExceptionseekerRuleDescriptor as
 * the type it extends, so the element's content is described by that rule descriptor.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class ExceptionseekerExcludeFilterDescriptor extends ExceptionseekerRuleDescriptor {

    /**
     * Never assigned, so no namespace prefix is reported.
     */
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public ExceptionseekerExcludeFilterDescriptor() {
        super();
        _nsURI = null;
        _xmlName = "exceptionseeker-exclude-filter";
        _elementDefinition = true;
        
        // -- set extends
        setExtendsWithoutFlatten(new ExceptionseekerRuleDescriptor());
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * _identity stays null in this class, so the identity always comes from
     * ExceptionseekerRuleDescriptor.
     */
    public FieldDescriptor getIdentity() {
        if (_identity == null) {
            return super.getIdentity();
        }
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.ExceptionseekerExcludeFilter.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    /**
     * The descriptor validates instances itself.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }

}
