package com.sydalia.oracle.collector.start.files;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-instance variables used when building file names. To add another variable, store it in a map keyed by instance id in the same manner and add a
 * getter and setter.
 */

public class FileVariables {
    /**
     * These are static maps keyed by instance id, shared across the process, and not synchronized.
     */
    private static Map<String, String> tmpDirMap = new HashMap<String, String>();
    private static Map<String, String> oracleVersionMap = new HashMap<String, String>();
    private static Map<String, Integer> maxObjIdMap = new HashMap<String, Integer>();

    /**
     * Returns null for an instance id that has no value set.
     */
    public static String getTmpDir(String sid) {
        return tmpDirMap.get(sid);
    }

    public static String getOracleVersion(String sid) {
        return oracleVersionMap.get(sid);
    }

    /**
     * An instance id with no value set gives 0 rather than null.
     */
    public static int getMaxObjId(String sid) {
        Integer ObjId = maxObjIdMap.get(sid);
        if (ObjId == null) {
            return 0;
        } else {
            return ObjId.intValue();
        }
    }

    public static void setTmpDir(String sid, String tmpDir) {
        tmpDirMap.put(sid, tmpDir);
    }

    public static void setOracleVersion(String sid, String oracleVersion) {
        oracleVersionMap.put(sid, oracleVersion);
    }

    public static void setMaxObjId(String sid, int objid) {
        Integer i = new Integer(objid);
        maxObjIdMap.put(sid, i);
    }

}
