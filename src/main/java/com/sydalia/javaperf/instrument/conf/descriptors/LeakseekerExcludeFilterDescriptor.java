/*
 * Describes the leakseeker-exclude-filter element to Castor XML as a LeakseekerExcludeFilter.
 * Calling the base constructor first registers the four sequenced condition lists on this
 * instance. The constructor then links a parent descriptor and sets the element name and the
 * element-definition flag on top.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerExcludeFilterDescriptor extends LeakseekerRuleDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerExcludeFilterDescriptor() {
        super();
        // Links a separate base-descriptor instance as the type this one extends. The fields
        // already added to this instance by super() stay in place.
        super.setExtendsWithoutFlatten(new LeakseekerRuleDescriptor());
        _xmlName = "leakseeker-exclude-filter";
        // Switches on the flag the base constructor leaves false, so this descriptor stands for a
        // concrete element.
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Nothing in this class assigns _identity, so the base class's identity is always
        // returned.
        if (_identity == null) {
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerExcludeFilter.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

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
