/*
 * Describes the leakseeker-if-class element to Castor XML as a LeakseekerIfClass, building on the
 * conditional-rule descriptor. That descriptor's constructor runs first. A separate instance of it
 * is then linked as the parent type, and the element name and definition flag are set.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerIfClassDescriptor extends LeakseekerRuleConditionalDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerIfClassDescriptor() {
        super();
        // A fresh parent instance is linked rather than this one, so the parent keeps its own name
        // and flags.
        super.setExtendsWithoutFlatten(new LeakseekerRuleConditionalDescriptor());
        _xmlName = "leakseeker-if-class";
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned in this class, so identity always comes from the parent
        // class.
        if (_identity == null) {
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerIfClass.class;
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
