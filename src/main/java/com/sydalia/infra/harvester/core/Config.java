/*
 * Reads harvester settings from the registry under SETTINGS_PATH, with a per-key XML file as
 * backup. Each answer is cached in a static table shared by all instances. When the registry read
 * throws InfraException, a warning is logged and a built-in default is used instead.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.Hashtable;

public class Config 
{
    public static final String TOTAL_DAYS_OF_OLD_ZIP_FILES = "old-zip-files-ttl-days";
    public static final String COMMUNICATION_DIRECT_TO_SEVER = "communication-direct-to-server";
    private static final String SETTINGS_PATH = "/registry/products/infrastructure/harvester/settings/";
    private static Hashtable<String,String> settings = new Hashtable<String,String>();
    /**
     * Message id passed to the warning that is logged when the registry read fails.
     */
    private final int UNABLE_TO_READ_HARVESTER_SETTINGS = 1001350;

    public String getSetting(String key) throws PssInternalException
    {
        String val = settings.get(key);
        if (val != null)
            return val;
        String path = SETTINGS_PATH + key;
        String backupFile = "./infra/harvester/settings/"+key+".xml";
        String res;
        try
        {
            res = QuickRegistry.getValue(path, backupFile);
        }
        catch (InfraException e)
        {
            HarvesterLogger.logWarning(UNABLE_TO_READ_HARVESTER_SETTINGS,"error getting settings ("+path+") from registry",null,e);
            res = getDefaultResult(key);
        }
        // The result is cached even when it came from getDefaultResult, so later calls for that
        // key do not try the registry again.
        settings.put(key, res);
        return res;

    }

    /**
     * Only the two known keys have defaults: 1 day and false. Any other key throws InfraException,
     * which leaves getSetting without caching anything.
     */
    String getDefaultResult(String key) throws PssInternalException
    {
        if (key.equals(TOTAL_DAYS_OF_OLD_ZIP_FILES))
            return "1";
        if (key.equals(COMMUNICATION_DIRECT_TO_SEVER))
            return "false";
        throw new InfraException(null,"Error in setting internal default value for "+key+" setting. This setting attribute is Unknown.");
    }

}
