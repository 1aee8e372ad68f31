/*
 * Describes the leakseeker-if-extends element to Castor XML as a LeakseekerIfExtends, on top of
 * the conditional-rule descriptor. The parent constructor runs first. A separate parent instance
 * is then linked, and the element name and definition flag are set for this element.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;

public class LeakseekerIfExtendsDescriptor extends LeakseekerRuleConditionalDescriptor {
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    private XMLFieldDescriptor _identity;

    public LeakseekerIfExtendsDescriptor() {
        super();
        // The linked parent is its own object, so setting this element's name below does not
        // change it.
        super.setExtendsWithoutFlatten(new LeakseekerRuleConditionalDescriptor());
        _xmlName = "leakseeker-if-extends";
        _elementDefinition = true;
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned here, so the parent's identity is always returned.
        if (_identity == null) {
            return super.getIdentity();
        } else {
            return _identity;
        }
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.LeakseekerIfExtends.class;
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
