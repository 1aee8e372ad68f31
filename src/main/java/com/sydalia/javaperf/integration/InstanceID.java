/*
 * Value holder pairing a numeric instance id with a host name, JVM id, application-tier id and
 * environment id. ISDataManager builds one for each response row and stores it under its id, under
 * host:jvmid and under host:jvmid:envId. There are no setters, so the values are fixed once
 * constructed.
 */
package com.sydalia.javaperf.integration;

/**
 * Value object for the instance id value
 */
public class InstanceID {
    private String _hostname;
    private String _jvmid;
    private long instanceID;
    private String apptierId;
    private String envId;
    
    public InstanceID() {
        _hostname = "bronco";
        _jvmid = "estore";
    }    

    /**
     * The shorter constructors delegate to the five-argument one and pass null for the tier and
     * environment ids they omit.
     */
    public InstanceID(long instanceID, String host, String jvmid) {
       this(instanceID, host, jvmid, null, null);
    }
    
    public InstanceID(long instanceID, String host, String jvmid, String apptierId) {
        this(instanceID, host, jvmid, apptierId, null);
     }

    public InstanceID(long instanceID, String host, String jvmid, String apptierId, String envId) {
        this._hostname = host;
        this._jvmid = jvmid;
        this.instanceID = instanceID;
        this.apptierId = apptierId;
        this.envId = envId;
    }
        
    public long getInstanceID(){ return instanceID; }


	public String getApptierId() {
		return apptierId;
	}


	public String getEnvId() {
		return envId;
	}

    public String getHost() {
        return _hostname;
    }

    public String getJvmId() {
        return _jvmid;
    }
    
    @Override
    public String toString(){
        // Only the host and JVM id appear here; the numeric, tier and environment ids are left
        // out.
        return "InstanceID["+_hostname+"/"+_jvmid+"]";
    }

}
