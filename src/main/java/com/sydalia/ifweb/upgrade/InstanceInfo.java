package com.sydalia.ifweb.upgrade;

/**
 * <br>
 * <b>Class Description: </b>
 * <br>
 * Instance class holding data of the instance (from DB)
 */

public class InstanceInfo {

    /**
     * Filled from the instance query rows; the installation flags are merged over all rows of the
     * instance.
     */
    public String sInstanceName;
    public int nInstanceID;
    public String sWebServerType;

    public boolean bServerSide;
    public boolean bClientSide;
    public boolean bStaticInst;
    public boolean bDynamicInst;

    public boolean bIsInCluster;
    public String sClusterName;
}
