/*
 * Gives each of the eight allowed application codes one shared constant, and checks an application
 * code against a technology. produce turns a string into one of those constants through a lookup
 * table that is built on the first call. validate uses produce and the technology's list of valid
 * applications to reject codes that the technology does not allow.
 */
package com.sydalia.infra.setup.core.types;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

import java.util.LinkedList;

public class ApplicationCode extends Code {
    public static final ApplicationCode OAP = new ApplicationCode("OAP");
    public static final ApplicationCode ASP = new ApplicationCode("ASP");
    public static final ApplicationCode DNT = new ApplicationCode("DNT");
    public static final ApplicationCode CTX = new ApplicationCode("CTX");
    public static final ApplicationCode WEB = new ApplicationCode("WEB");
    public static final ApplicationCode SAP = new ApplicationCode("SAP");
    public static final ApplicationCode PST = new ApplicationCode("PST");
    public static final ApplicationCode SBL = new ApplicationCode("SBL");

    /**
     * Stays null until the first produce call fills it, and is then reused by every later lookup.
     */
    private static ObjectsTable<ApplicationCode> m_types = null;
    public static ApplicationCode produce(String value) throws PssInternalException {
        // The table is filled in a local variable and assigned only once it holds all eight
        // constants, so the field never points at a partly filled table.
        if ( m_types==null ) {
            ObjectsTable<ApplicationCode> types = new ObjectsTable<ApplicationCode>();
            types.addType(ASP);
            types.addType(DNT);
            types.addType(CTX);
            types.addType(WEB);
            types.addType(SAP);
            types.addType(PST);
            types.addType(SBL);
            types.addType(OAP);
            m_types = types;
        }
        return m_types.get(value);
    }
    private ApplicationCode(String code) {
        super(code);
    }
    public static void validate(String applicationCodeString, TechnologyCode technologyCode) throws PssInternalException {
        // A null string means no application code was given, and that is always accepted.
        if ( applicationCodeString==null ) {
            return;
        }
        // The string is resolved before the technology is checked, so an unknown code fails here
        // through produce.
        ApplicationCode applicationCode = produce(applicationCodeString);
        LinkedList<ApplicationCode> valid = technologyCode.getValidApplications();
        // An empty list means this technology takes no application code at all, so any non-null
        // code is an error.
        if ( valid.size()==0 ) {
            throw new InfraException(null,"application code cannot be specified for "+technologyCode.getResourceText());
        }
        // Otherwise the code must be in the technology's list, and the message lists the allowed
        // codes.
        if ( !valid.contains(applicationCode) ) {
            throw new InfraException(null,"application code for this technology can be only one of "+new EnhancedSet<ApplicationCode>(valid).toNiceString());
        }
    }
}
