/*
 * Builds one license limit per technology from the stored limit-violation records that have not
 * yet expired, then answers two questions over them: whether a new install of a technology is
 * allowed and whether any limit is exceeded. The constructor loads all instances on all proxies
 * once and passes them to every limit it builds. printLimits reads the stored records directly,
 * expired ones included, and writes each as an encrypted string inside validation XML elements.
 */
package com.sydalia.infra.license.core;

import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbLimitViolation;
import com.sydalia.infra.db.DbLimitViolations;
import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;

public class LicenseLimits
{
    /**
     * Keyed by the limit's technology, so the map holds at most one limit per technology.
     */
    private HashMap<String, LicenseLimit> m_limits = new HashMap<String, LicenseLimit>();
    
    public LicenseLimits() throws PssInternalException
    {

        DbInstances instances = DbInstances.loadAllOnAllProxies(false);
        DbLimitViolations dbLimits = DbLimitViolations.loadAll();

        for(DbLimitViolation dbLimitViolation : dbLimits)
        {
            // A record whose expire time equals the current millisecond is still kept, because the
            // test is strictly greater-than.
            if(System.currentTimeMillis() > dbLimitViolation.getExpireTime())
            {
                continue;
            }

            LicenseLimit limit = new LicenseLimit(dbLimitViolation, instances);
            // When several records share a technology, each new limit is handed the one already
            // stored through update and then replaces it in the map.
            LicenseLimit existing = m_limits.get(limit.getTechnology());
            limit.update(existing);
            m_limits.put(limit.getTechnology(), limit);
        }
    }

    public Collection<LicenseLimit> getList()
    {
        return m_limits.values();
    }
    
    public static void printLimits(PrintStream output) throws PssInternalException
    {
        XmlStreamWriter.printXmlTagStart(output, "validations", null);

        DbLimitViolations dbLimits = DbLimitViolations.loadAll();

        for(DbLimitViolation dbLimitViolation : dbLimits)
        {
            printDbLimit(dbLimitViolation, output);
        }

        XmlStreamWriter.printXmlTagEnd(output, "validations");
    }
    
    private static void printDbLimit(DbLimitViolation dbLimitViolation, PrintStream output) throws PssInternalException
    {
        XmlStreamWriter.printXmlTagStart(output, "validation", null);

        // The record becomes code, amount and expire time joined by semicolons before encryption;
        // code A, amount 3 and expire time 1000 give "A;3;1000".
        String limit = new EncryptionHandlerI3Internal().encrypt(dbLimitViolation.getCode() + ";" + dbLimitViolation.getAmount() + ";" + dbLimitViolation.getExpireTime());

        output.print(limit);

        XmlStreamWriter.printXmlTagEnd(output, "validation");
    }
    
    public void verifyAllowedNewInstall(TechnologyCode technology) throws PssInternalException
    {
        // Only the first matching limit is checked; if more than one matches, which one depends on
        // HashMap iteration order. No match means the install is not blocked here.
        for(LicenseLimit limit : m_limits.values())
        {
            if(limit.match(technology)) 
            {
                limit.verifyAllowedNewInstall();
                return;
            }
        }
    }

    public boolean isExceeded() throws PssInternalException
    {
        for(LicenseLimit limit : m_limits.values())
        {
            // Stops at the first exceeded limit; an empty map yields false.
            if(limit.isExceeded()) return true;
        }
        return false;
    }
}
